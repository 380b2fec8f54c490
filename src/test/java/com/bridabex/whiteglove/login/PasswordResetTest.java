/*
 * Follows a password reset from the link, through its confirmation dialog, to the server. A known
 * address produces a toast and an entry in the server's outbox. An unknown address produces the
 * server's error dialog and no outbox at all.
 */
package com.bridabex.whiteglove.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.ui.LoginActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** "Forgot password?" through the confirmation dialog, PasswordResetTask and the server. */
@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest extends LoginTestSupport {

    /**
     * Types the address, opens the confirmation and presses its positive button. The confirmation
     * is returned so the caller can wait for a dialog shown after it.
     */
    private AlertDialog confirmReset(LoginActivity login, String email) {
        ((EditText) login.findViewById(R.id.txtUser)).setText(email);
        login.findViewById(R.id.view_reset_pwd).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return confirm;
    }

    @Test
    public void confirmedResetAsksTheServerToSendTheEmail() throws Exception {
        LoginActivity login = openLogin();
        confirmReset(login, "ann.field@example.com");
        // The reset runs asynchronously; any toast ends the wait, and the next line checks its
        // exact text.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Password reset email sent to: ann.field@example.com", ShadowToast.getTextOfLatestToast());
        JSONArray outbox = server.data.getJSONArray("outbox");
        // The outbox's first entry is addressed to the typed email.
        assertEquals("ann.field@example.com", outbox.getJSONObject(0).getString("to"));
    }

    @Test
    public void unknownEmailShowsTheServersError() throws Exception {
        LoginActivity login = openLogin();
        AlertDialog confirm = confirmReset(login, "nobody@example.com");

        AlertDialog error = waitForNewDialog(confirm);
        assertEquals("No account was found for this email address.", shadowOf(error).getMessage().toString());
        // The server data has no outbox key at all, not even an empty one, so no email was queued.
        assertFalse(server.data.has("outbox"));
    }
}
