package com.bridabex.whiteglove.login;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.bridabex.whiteglove.core.ErrorReporter;
import com.bridabex.whiteglove.logic.SessionManager;
import com.bridabex.whiteglove.ui.ChangePasswordActivity;
import com.bridabex.whiteglove.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 3: the licence service's stand-in answers "not licensed" and the app reacts as its code says. */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest extends LoginTestSupport {

    @Test
    public void notLicensedShowsTheLicenceDialogs() throws Exception {
        assertFalse(app.isLicensed());
        assertFalse(app.getEnabled());

        LoginActivity login = openLogin();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Application not licensed", shadowOf(dialog).getTitle().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(login.isFinishing());

        // The home screens (MainActivity and its subclasses) show their own licence dialog.
        assertTrue(new SessionManager(app).validateCredentials("ann.field@example.com", "Glove2024", new ErrorReporter()));
        Robolectric.buildActivity(ChangePasswordActivity.class).setup();
        AlertDialog home = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Application not licensed", shadowOf(home).getTitle().toString());
        assertEquals("Logout & Quit", home.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }
}
