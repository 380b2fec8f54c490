/*
 * Drives the dialog that WhiteGloveActivity shows for the FORCE_CLOCK_OUT local broadcast. Each
 * test stores a message in prefs, sends the broadcast through broadcast(), and reads the latest
 * alert dialog, whose title depends on the message stored. Answering the dialog empties the stored
 * message. For the far-from-restaurant message, the negative button also opens the notes screen.
 */
package com.bridabex.whiteglove.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridabex.whiteglove.ui.TimeTrackStoreReqNotesActivity;
import com.bridabex.whiteglove.ui.WhiteGloveActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * The message NotificationHelper stores and broadcasts shows once as "Force Clock Out" or "Far from
 * restaurant"; answering it clears the message, and Continue asks for the distance explanation.
 */
@RunWith(RobolectricTestRunner.class)
public class ForceClockOutTest extends HomeTestBase {

    @Test
    public void forceClockOutShowsOnceAndOkClearsIt() {
        WhiteGloveActivity home = start(WhiteGloveActivity.class, new Intent());
        prefs.setTimeTrackForceClockOut("You have been force clocked out by your DA on 06/03/2024 10:00 AM");
        // This message, with no distance in it, is shown under the Force Clock Out title.
        AlertDialog dialog = broadcast(home);
        assertEquals("Force Clock Out", shadowOf(dialog).getTitle().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's effects are run by idling the main looper before prefs is read.
        ShadowLooper.idleMainLooper();
        assertEquals("", prefs.getTimeTrackForceClockOut());
        // With the message emptied, a second broadcast shows no new dialog, so the latest alert is
        // still this same object.
        assertSame(dialog, broadcast(home));
    }

    @Test
    public void farFromRestaurantContinueAsksForTheExplanation() {
        WhiteGloveActivity home = start(WhiteGloveActivity.class, new Intent());
        prefs.setTimeTrackForceClockOut("You are <b>2.3 miles</b> away from restaurant #1234.");
        // A message giving a distance is shown under the Far from restaurant title instead.
        AlertDialog dialog = broadcast(home);
        assertEquals("Far from restaurant", shadowOf(dialog).getTitle().toString());

        // The negative button empties the message and starts the notes screen.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("", prefs.getTimeTrackForceClockOut());
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(TimeTrackStoreReqNotesActivity.class.getName(), next.getComponent().getClassName());
        // The extra is read with a default of true, so an intent without beforeClockIn would fail
        // here.
        assertFalse(next.getBooleanExtra("beforeClockIn", true));
    }

    static AlertDialog broadcast(WhiteGloveActivity home) {
        Intent intent = new Intent("com.bridabex.whiteglove.MainActivity.action.FORCE_CLOCK_OUT");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(home).sendBroadcast(intent);
        // Local broadcasts are delivered on the main looper, so idling it lets the receiver run
        // and show its dialog before the latest alert is read.
        ShadowLooper.idleMainLooper();
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
