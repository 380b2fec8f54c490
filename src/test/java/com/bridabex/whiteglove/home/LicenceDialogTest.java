/*
 * Starts the home screen with the app unlicensed and checks that its licence dialog is already
 * showing after setup. The negative button must sign out and open the sign-in screen with a
 * "finish" extra of true.
 */
package com.bridabex.whiteglove.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.bridabex.whiteglove.logic.SessionManager;
import com.bridabex.whiteglove.ui.LoginActivity;
import com.bridabex.whiteglove.ui.WhiteGloveActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The licence service's stand-in answers "not licensed": the home screen shows its licence dialog. */
@RunWith(RobolectricTestRunner.class)
public class LicenceDialogTest extends HomeTestBase {

    @Test
    public void unlicensedHomeOffersBuyOrLogoutAndQuit() {
        WhiteGloveActivity home = start(WhiteGloveActivity.class, new Intent());
        // The dialog was opened during the start lifecycle, so it is already the latest dialog
        // without any further action.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Application not licensed", shadowOf(dialog).getTitle().toString());
        assertTrue(dialog.isShowing());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The button's handler runs from the main looper, so it is drained before the session and
        // the intent are read.
        ShadowLooper.idleMainLooper();
        assertFalse(new SessionManager(app).isLoggedIn());
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The extra defaults to false here, so this passes only if the intent explicitly carries
        // true.
        assertTrue(login.getBooleanExtra("finish", false));
    }
}
