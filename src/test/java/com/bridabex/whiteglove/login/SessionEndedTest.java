/*
 * Checks what happens when refreshing a signed-in session finds that the server has ended it.
 * SessionManager.refreshSession reports the reason through an ErrorReporter and resets the stored
 * consultant id to -1. The next time the sign-in screen opens, it explains why. Before each test
 * the setup signs in, builds a SessionManager on the app and passes the licence check. One test
 * ends the session by changing the password from a second sign-in; the other changes the
 * consultant's plan in the server's data.
 */
package com.bridabex.whiteglove.login;

import android.app.AlertDialog;

import com.bridabex.whiteglove.core.ErrorReporter;
import com.bridabex.whiteglove.logic.SessionManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A session the server ends logs the user out, and the sign-in screen says why. */
@RunWith(RobolectricTestRunner.class)
public class SessionEndedTest extends LoginTestSupport {

    private SessionManager session;

    @Before
    public void signedIn() throws Exception {
        signIn("ann.field@example.com", "Glove2024");
        session = new SessionManager(app);
        beginBehindLicenceCheck();
    }

    @Test
    public void credentialsChangedOnTheServerLogOutWithTheAccountDialog() throws Exception {
        // The password is changed from another device.
        JSONObject other = post("/Account/SignIn", null, new JSONObject().put("email", "ann.field@example.com").put("password", "Glove2024"));
        // The change uses the token from the second sign-in, so the session held by the app is not
        // touched and only its credentials go stale.
        post("/Account/ChangePassword", other.getString("sessionToken"), new JSONObject().put("oldPassword", "Glove2024").put("newPassword", "Other2025"));

        ErrorReporter err = new ErrorReporter();
        session.refreshSession(err);
        assertEquals("Credentials changed on server", err.getMessage());
        assertEquals(-1, prefs.getFcId());
        // The refresh keeps the session token but leaves the manager logged out, so it clears the
        // account without clearing the token.
        assertTrue(session.hasSessionToken());
        assertFalse(session.isLoggedIn());

        openLogin();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Credentials Changed", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void sessionEndedForAnotherReasonShowsTheExpiryToast() throws Exception {
        // Changing the first consultant's plan in the server data is enough to end the session on
        // the next refresh. The reason text is not fixed here, so the toast is checked against
        // whatever the reporter holds.
        server.data.getJSONArray("fieldConsultants").getJSONObject(0).put("plan", "BRONZE");

        ErrorReporter err = new ErrorReporter();
        session.refreshSession(err);
        assertEquals(-1, prefs.getFcId());

        openLogin();
        // The toast is the reporter's message with ".\nPlease login again." appended; a message
        // "X" gives "X.\nPlease login again.".
        assertEquals(err.getMessage() + ".\nPlease login again.", ShadowToast.getTextOfLatestToast());
    }
}
