/*
 * Checks that the app starts out both unlicensed and disabled, that the sign-in screen opens a
 * licence dialog that cannot be cancelled as it starts, and that the dialog's negative button
 * finishes the screen.
 */
package com.bridabex.whiteglove.login;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.bridabex.whiteglove.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The licence service's stand-in answers "not licensed" and the app reacts as its code says. */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest extends LoginTestSupport {

    @Test
    public void notLicensedShowsTheSignInScreensLicenceDialog() throws Exception {
        assertFalse(app.isLicensed());
        assertFalse(app.getEnabled());

        LoginActivity login = openLogin();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Application not licensed", shadowOf(dialog).getTitle().toString());
        // Because the dialog cannot be cancelled, back or an outside tap cannot close it; the user
        // must choose a button.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The button's handler runs from the main looper; idling the looper lets finish() take
        // effect before the check.
        ShadowLooper.idleMainLooper();
        assertTrue(login.isFinishing());
    }
}
