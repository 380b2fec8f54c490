/*
 * Drives password changes end to end. A sign-in for an account that must change its password is
 * routed to the change screen, the new password goes to the server, and afterwards only the new
 * password validates. A second test checks the screen's own rule first, then the server's refusal
 * of a wrong current password. Both tests expect the new-password field to be emptied after a
 * refusal.
 */
package com.bridabex.whiteglove.login;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.core.ErrorReporter;
import com.bridabex.whiteglove.logic.SessionManager;
import com.bridabex.whiteglove.ui.ChangePasswordActivity;
import com.bridabex.whiteglove.ui.LoginActivity;
import com.bridabex.whiteglove.ui.WhiteGloveActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The change-password screen, ChangePasswordTask and the server. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest extends LoginTestSupport {

    /**
     * Fills the three fields and presses submit without waiting; callers wait for whatever the
     * screen shows next.
     */
    private static void submit(ChangePasswordActivity screen, String old, String newPassword, String confirm) {
        ((EditText) screen.findViewById(R.id.txtOldPwd)).setText(old);
        ((EditText) screen.findViewById(R.id.txtNewPwd)).setText(newPassword);
        ((EditText) screen.findViewById(R.id.txtConfPwd)).setText(confirm);
        screen.findViewById(R.id.btnSubmit).performClick();
    }

    @Test
    public void requiredChangeLeadsThereAndOnlyTheNewPasswordSignsIn() throws Exception {
        LoginActivity login = openLogin();
        signIn(login, "cat.trial@example.com", "Trial2024");
        // The sign-in answer arrives asynchronously, so the test waits for a started activity and
        // only then takes it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = nextStarted(login);
        assertEquals(ChangePasswordActivity.class.getName(), next.getComponent().getClassName());

        // The change screen is built from the intent the sign-in screen sent, so it receives the
        // same extras; it shows the required-change toast as it starts.
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class, next).setup().get();
        assertEquals("You are required to change your password", ShadowToast.getTextOfLatestToast());
        submit(screen, "Trial2024", "Fresh2025", "Fresh2025");
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);

        Intent home = nextStarted(screen);
        assertEquals(WhiteGloveActivity.class.getName(), home.getComponent().getClassName());
        // The default of 0 means this fails if the pos extra is missing.
        assertEquals(3, home.getIntExtra("pos", 0));
        assertEquals("Password changed successfully", ShadowToast.getTextOfLatestToast());
        // The required-change flag is cleared once the change succeeds.
        assertFalse(prefs.getPwdChangeRequired());

        SessionManager session = new SessionManager(app);
        ErrorReporter old = new ErrorReporter();
        // SessionManager now refuses the old password, and the ErrorReporter receives the refusal
        // message.
        assertFalse(session.validateCredentials("cat.trial@example.com", "Trial2024", old));
        assertEquals("Invalid email or password", old.getMessage());
        assertTrue(session.validateCredentials("cat.trial@example.com", "Fresh2025", new ErrorReporter()));
    }

    @Test
    public void screenChecksThenTheServerRefusesAWrongCurrentPassword() throws Exception {
        // Behind the sign-in: a session set up directly.
        signIn("ann.field@example.com", "Glove2024");
        // Built without an intent, unlike the required-change route, on a session stored directly.
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        EditText newField = screen.findViewById(R.id.txtNewPwd);

        // A letters-only password fails the screen's own check, and the new-password field is
        // emptied.
        submit(screen, "Glove2024", "lettersonly", "lettersonly");
        assertEquals("New password must contain at least one letter and one number", ShadowToast.getTextOfLatestToast());
        assertEquals("", newField.getText().toString());

        // The dialog showing before the submit is recorded so that waitForNewDialog can tell the
        // server's error dialog apart from it.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        submit(screen, "NotMine99", "Fresh2025", "Fresh2025");
        AlertDialog error = waitForNewDialog(before);
        assertEquals("The current password is incorrect.", shadowOf(error).getMessage().toString());
        assertEquals("", newField.getText().toString());
        // The first consultant's stored password on the server is unchanged after the refusal.
        assertEquals("Glove2024", server.data.getJSONArray("fieldConsultants").getJSONObject(0).getString("password"));
    }
}
