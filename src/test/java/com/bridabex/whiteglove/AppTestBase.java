/*
 * Each test gets a freshly started BackendServer before it runs and a stopped one after, with both
 * service addresses pointing at it, so the app only talks to that server. The helpers drive
 * screens as a user would: typing, pressing buttons by their text, and waiting by polling a
 * condition while idling Robolectric's main looper. Background tasks post their results back to
 * that looper. seedStore and store read the server's own data, so a test can change what the
 * server will serve or compare it with what the app parses.
 */
package com.bridabex.whiteglove;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bridabex.whiteglove.core.ErrorReporter;
import com.bridabex.whiteglove.logic.SessionManager;
import com.bridabex.whiteglove.logic.Store2;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;
import com.bridabex.whiteglove.stub.BackendServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What every area's tests begin with: the back end's stand-in started, the app pointed at it, and
 * (through {@link #signIn}) a session stored as the sign-in screen stores it. TestWhiteGloveApp
 * gives each test its own preferences, database and Picasso.
 */
public abstract class AppTestBase {
    protected BackendServer server;
    protected WhiteGloveApp app;
    protected WhiteGlovePreferences prefs;

    @Before
    public void startServer() throws Exception {
        // The app reads "now" from Robolectric's clock, the stand-in and the tests from the real
        // one: both are made to agree.
        android.os.SystemClock.setCurrentTimeMillis(new java.util.Date().getTime());
        server = BackendServer.start();
        app = (WhiteGloveApp) RuntimeEnvironment.getApplication();
        prefs = WhiteGlovePreferences.getInstance(app);
        prefs.setServiceAddressDevDA1110(server.url());
        prefs.setServiceAddressProdDA118(server.url());
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /** Signs in through SessionManager, as the sign-in screen does (Ann: ann.field@example.com). */
    protected void signIn(String email, String password) {
        // Fails the test at once if the credentials are refused, so later steps never run signed
        // out.
        assertTrue(new SessionManager(app).validateCredentials(email, password, new ErrorReporter()));
    }

    /** Lets background tasks finish and the main looper run their results until done, up to ten seconds. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        // What a click posted (a dialog button's listener, the task it starts) runs first.
        ShadowLooper.idleMainLooper();
        // Up to 200 rounds of 50 ms, about ten seconds. Each round sleeps so background threads
        // can work, then idles the looper so their posted results run.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // A last idle runs whatever the final step posted, before the check that fails with "timed
        // out".
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Waits until no progress dialog (a task at work) is showing. */
    protected static void waitForTasks() throws InterruptedException {
        waitFor(() -> {
            // Any ProgressDialog still showing counts as work in progress; dialogs already
            // dismissed are ignored.
            for (Dialog dialog : ShadowDialog.getShownDialogs())
                if (dialog instanceof ProgressDialog && dialog.isShowing())
                    return false;
            return true;
        });
    }

    /** Waits for the dialog with this title to be the latest one shown, and returns it. */
    protected static AlertDialog dialog(String title) throws InterruptedException {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static String text(View parent, int id) {
        // Fails with an exception if the id is missing or is not a TextView, so a wrong id fails
        // the test.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Presses the screen's button that shows this text. */
    protected static void press(Activity activity, String text) {
        Button button = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no button " + text, button);
        button.performClick();
    }

    protected static Button find(View view, String text) {
        // Searches depth first in child order. The first button whose text matches exactly wins,
        // so with two such buttons, press clicks the earlier one in the tree.
        if (view instanceof Button && ((Button) view).getText().toString().equals(text))
            return (Button) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on that class itself. The field must be
        // static, since null is passed as the instance.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The stand-in's store of that number, as it keeps it. */
    protected JSONObject seedStore(String number) throws JSONException {
        // The object returned is the server's own, so changing it changes what the server serves
        // afterwards.
        JSONArray stores = server.data.getJSONArray("stores");
        for (int i = 0; i < stores.length(); i++)
            if (stores.getJSONObject(i).getString("Number").equals(number))
                return stores.getJSONObject(i);
        throw new AssertionError("no store " + number);
    }

    /** The stand-in's store of that number, as the app reads it. */
    protected Store2 store(String number) throws Exception {
        // Goes through Store2.fromJson, so a test can compare a screen with what the app reads
        // from the same data.
        return new Store2().fromJson(seedStore(number));
    }
}
