/*
 * Drives the sign-in screen end to end. signIn fills the fields and taps; the request then runs
 * off the main thread, and waitFor polls until a started activity, a toast or a new dialog shows
 * the outcome. A right password stores the consultant's details and session in prefs and opens the
 * home screen. A wrong password, an unsupported plan and an unreachable server each leave fcId at
 * -1 and stop on the sign-in screen with a toast or a dialog.
 */
package com.bridabex.whiteglove.login;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.logic.SessionManager;
import com.bridabex.whiteglove.stub.BackendServer;
import com.bridabex.whiteglove.ui.LoginActivity;
import com.bridabex.whiteglove.ui.WhiteGloveActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signing in through the sign-in screen, AuthenticateTask, SessionManager and the server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends LoginTestSupport {

    @Test
    public void rightPasswordStoresTheSessionAndOpensHome() throws Exception {
        LoginActivity login = openLogin();
        signIn(login, "ann.field@example.com", "Glove2024");
        // Sign-in finishes asynchronously, so the checks wait until the screen has asked to start
        // its next activity.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

        Intent next = nextStarted(login);
        assertEquals(WhiteGloveActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        // These values come from the seeded server account, which is why the fcId is 101 and the
        // overtime is 480 minutes.
        assertEquals(101, prefs.getFcId());
        assertEquals("Ann", prefs.getFcFirstName());
        assertEquals("ann.field@example.com", prefs.getFcEmail());
        assertEquals("Glove2024", prefs.getFcPassword());
        assertEquals("FIELDCONSULTANT", prefs.getSessionRole());
        assertEquals("GOLD", prefs.getSessionPlan());
        assertEquals(480, prefs.getOverTimeMinutes());
        // The token saved on the device must be one the server has recorded in its sessions
        // object.
        assertTrue(server.data.getJSONObject("sessions").has(prefs.getSessionToken()));
        assertTrue(new SessionManager(app).isLoggedIn());
    }

    @Test
    public void wrongPasswordClearsTheFieldAndShowsTheServersMessage() throws Exception {
        LoginActivity login = openLogin();
        signIn(login, "ann.field@example.com", "wrong1");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Invalid email or password", ShadowToast.getTextOfLatestToast());
        // A failed sign-in empties the password field, so the user has to type it again.
        assertEquals("", ((EditText) login.findViewById(R.id.txtPwd)).getText().toString());
        assertEquals(-1, prefs.getFcId());
    }

    @Test
    public void anAddressWithALongDomainSuffixIsSentToTheServer() throws Exception {
        LoginActivity login = openLogin();
        signIn(login, "ann.field@example.company", "Glove2024");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        // No error on the email field shows the client accepted a seven-letter domain suffix and
        // sent the request. The server's rejection toast proves the request went out.
        assertNull(((EditText) login.findViewById(R.id.txtUser)).getError());
        assertEquals("Invalid email or password", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bronzePlanGetsTheAccountDialog() throws Exception {
        LoginActivity login = openLogin();
        // The latest dialog is captured before signing in so that waitForNewDialog can tell the
        // result's dialog apart from any dialog already shown.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        signIn(login, "bob.bronze@example.com", "Bronze2024");

        AlertDialog dialog = waitForNewDialog(before);
        assertEquals("Unsupported Plan", shadowOf(dialog).getTitle().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.txtPwd)).getText().toString());
        assertEquals(-1, prefs.getFcId());
    }

    @Test
    public void unreachableServerShowsTheConnectionError() throws Exception {
        // A server that is started and then stopped at once gives a URL that nothing answers on.
        BackendServer gone = BackendServer.start();
        gone.stop();
        // Both service addresses point at the dead URL, so sign-in fails whichever address the app
        // uses.
        prefs.setServiceAddressProdDA118(gone.url());
        prefs.setServiceAddressDevDA1110(gone.url());
        LoginActivity login = openLogin();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        signIn(login, "ann.field@example.com", "Glove2024");

        AlertDialog dialog = waitForNewDialog(before);
        assertEquals("Error", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("There was a problem connecting to the server."));
        assertFalse(login.isFinishing());
    }
}
