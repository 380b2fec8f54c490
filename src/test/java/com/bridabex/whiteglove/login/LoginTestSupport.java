/*
 * Shared helpers for the sign-in tests: starting the sign-in screen, typing credentials and
 * pressing the button, and waiting for a new dialog. They also force the app's enabled flag and
 * make raw HTTP calls to the server as another client would. Tests combine these with the server
 * data and prefs from the base class.
 */
package com.bridabex.whiteglove.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;

import com.bridabex.whiteglove.AppTestBase;
import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.WhiteGloveApp;
import com.bridabex.whiteglove.ui.LoginActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** The sign-in screen, waiting for its dialogs, and calls made to the stand-in by another device. */
public abstract class LoginTestSupport extends AppTestBase {

    /** Waits for a dialog shown after the given one (a task's progress dialog does not count). */
    protected static AlertDialog waitForNewDialog(final AlertDialog before) throws Exception {
        // Both conditions are re-read on every check, so a progress dialog shown while a task runs
        // does not end the wait; only a later, non-progress dialog does. If before is null, the
        // first non-progress dialog ends the wait.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected LoginActivity openLogin() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Only fills the fields and clicks; callers that need the outcome must wait for it themselves.
     */
    protected static void signIn(Activity login, String email, String password) {
        ((EditText) login.findViewById(R.id.txtUser)).setText(email);
        ((EditText) login.findViewById(R.id.txtPwd)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    /** Sets the app's licence state directly, for the jobs that lie behind the licence check. */
    protected void beginBehindLicenceCheck() throws Exception {
        // Reflection sets the app's private enabled field to true without running the licence
        // check.
        Field enabled = WhiteGloveApp.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(app, true);
    }

    /** A call to the server made by another device. */
    protected JSONObject post(String path, String token, JSONObject body) throws Exception {
        // The path is appended to the server's base URL as given, so it must supply any separator
        // the URL needs.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // With a null token the request goes out without a SessionToken header, as calls made
        // before signing in do.
        if (token != null)
            connection.setRequestProperty("SessionToken", token);
        // The body is written and the stream closed before the response is read, so the whole
        // request is sent first.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The "\\A" delimiter makes next() return the whole response as a single token. An error
        // status makes getInputStream throw, and an empty body makes next() throw, so both reach
        // the caller as exceptions.
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(in.next());
        }
    }

    protected static Intent nextStarted(Activity activity) {
        // Takes the intent off the shadow's queue, so a second call returns the following intent,
        // or null if there is none.
        return org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
    }
}
