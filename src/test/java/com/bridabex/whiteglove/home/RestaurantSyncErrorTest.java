/*
 * Stores sync errors in the prefs and shows each error's dialog on the home screen, as onResume
 * would, then checks what OK does. For the restaurant error, OK leads to a details screen that
 * lists the error and clears it. The timesheet and background errors are cleared by their dialogs
 * directly.
 */
package com.bridabex.whiteglove.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.ui.ValidateRestaurantsActivity;
import com.bridabex.whiteglove.ui.WhiteGloveActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sync errors: the restaurant sync error's Details list what the server refused; OK clears each error. */
@RunWith(RobolectricTestRunner.class)
public class RestaurantSyncErrorTest extends HomeTestBase {

    @Test
    public void detailsShowTheErrorsAndOkClearsThem() {
        // The stored text ends with a "|" separator; the details screen must show it without that
        // separator, as the later assertion requires.
        prefs.setStoreProfileSyncError("There was a problem saving Profile info for 1234:Invalid phone|");
        WhiteGloveActivity home = start(WhiteGloveActivity.class, new Intent());
        // As onResume shows it once the licence check is passed.
        home.showRestaurantSyncError();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Restaurant Sync Error", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // OK finishes the home screen and starts the details screen; the test then starts that
        // screen from the same intent.
        assertTrue(home.isFinishing());

        Intent details = shadowOf(home).getNextStartedActivity();
        // Starting from the intent the home screen sent keeps any extras it put in, which is how
        // the details screen gets its input.
        ValidateRestaurantsActivity screen = start(ValidateRestaurantsActivity.class, details);
        assertEquals("There was a problem saving Profile info for 1234:Invalid phone",
                ((TextView) screen.findViewById(R.id.txtSyncErrors)).getText().toString());

        screen.findViewById(R.id.btnOk).performClick();
        // The details screen's OK sets the stored error to "", so the next time the home screen
        // resumes it has nothing to show.
        assertEquals("", prefs.getStoreProfileSyncError());
        // OK also leads back to the home screen.
        assertEquals(WhiteGloveActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void timesheetAndBackgroundSyncErrorsAreClearedByOk() {
        prefs.setTimeTrackSyncError("timeout");
        prefs.setJsonCacheSyncError("timeout");
        WhiteGloveActivity home = start(WhiteGloveActivity.class, new Intent());
        home.showTimesheetSyncError();
        // Each dialog is answered before the next one is shown, because both are found as the
        // latest dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        home.showBackgroundSyncError();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A single idle runs the posted work from both clicks before the prefs are read.
        ShadowLooper.idleMainLooper();
        // The next resume finds no error to show again.
        assertEquals("", prefs.getTimeTrackSyncError());
        assertEquals("", prefs.getJsonCacheSyncError());
    }
}
