/*
 * Pushes the signed-in session past its idle limit and opens the home screen with its lock dialog.
 * The tests then check that a wrong password keeps the screen locked, the right one unlocks it,
 * and the negative button signs out. Each test works on the home activity and on the dialog that
 * goIdle leaves in the two fields.
 */
package com.bridabex.whiteglove.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.logic.SessionManager;
import com.bridabex.whiteglove.ui.LoginActivity;
import com.bridabex.whiteglove.ui.WhiteGloveActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * After the session's idle time the "Timeout" dialog locks the home screen until the password is
 * entered; Logout ends the session. (The on-resume check waits behind the licence check, so the
 * tests open the dialog as onResume does.)
 */
@RunWith(RobolectricTestRunner.class)
public class IdleLockTest extends HomeTestBase {
    WhiteGloveActivity home;
    /**
     * Reassigned when a wrong password brings up a fresh dialog, so unlock always acts on the
     * dialog that is showing.
     */
    AlertDialog lock;

    @Before
    public void goIdle() {
        // The client timeout is on, the session limit is 1 and the last use was 600000 ms ago (10
        // * 60000), which together must make SessionManager report a timeout.
        prefs.setClientTimeOut(true);
        prefs.setSessionTimeOut(1);
        prefs.setLastAppUseTimeStamp(System.currentTimeMillis() - 10 * 60000L);
        // Failing here stops the setup early if these prefs no longer produce a timeout, instead
        // of letting the dialog tests fail later with a less clear error.
        assertTrue(new SessionManager(app).isTimedOut());
        home = start(WhiteGloveActivity.class, new Intent());
        home.showTimeoutDialog("You have been inactive for too long, please re-enter your password to unlock:");
        lock = ShadowAlertDialog.getLatestAlertDialog();
        // Checking the title confirms that the latest dialog is the lock and not another dialog
        // shown while the screen started.
        assertEquals("Timeout", shadowOf(lock).getTitle().toString());
    }

    @Test
    public void wrongPasswordKeepsItLockedRightOneUnlocks() {
        unlock("Wrong2024");
        assertEquals("Incorrect Password", ShadowToast.getTextOfLatestToast());
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // A wrong password replaces the dialog with a new one rather than keeping the old one
        // open, so the retry must use the new dialog.
        assertNotSame(lock, again);
        assertTrue(again.isShowing());
        // The refused attempt leaves the session timed out.
        assertTrue(new SessionManager(app).isTimedOut());

        lock = again;
        unlock("Glove2024");
        assertFalse(lock.isShowing());
        // Only the correct password makes isTimedOut false again.
        assertFalse(new SessionManager(app).isTimedOut());
    }

    @Test
    public void logoutEndsTheSession() {
        lock.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Running pending main-looper work lets the button's handler and anything it posts finish
        // before the assertions.
        ShadowLooper.idleMainLooper();
        assertFalse(new SessionManager(app).isLoggedIn());
        // Logging out starts the sign-in screen and finishes the home screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    /**
     * Types into the dialog's own passwordText field and presses the positive button. It then
     * drains the main looper so the toast or the replacement dialog exists before the caller
     * checks for it.
     */
    void unlock(String password) {
        ((EditText) lock.findViewById(R.id.passwordText)).setText(password);
        lock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }
}
