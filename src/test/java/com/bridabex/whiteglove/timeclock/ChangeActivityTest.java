/*
 * Checks that the start button acts as Change Activity while an activity runs. It first starts the
 * end-notes screen, then shows the chooser, then starts the start-notes screen, and the home
 * screen ends with Travel being tracked and one clock event queued.
 */
package com.bridabex.whiteglove.timeclock;

import android.app.AlertDialog;
import android.content.Intent;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.ui.TimeTrackEndNotesActivity;
import com.bridabex.whiteglove.ui.TimeTrackNotesActivity;
import com.bridabex.whiteglove.ui.WhiteGloveActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Change Activity: end notes for the running activity, the chooser, the start notes, the switch. */
@RunWith(RobolectricTestRunner.class)
public class ChangeActivityTest extends TimeClockTestBase {

    @Test
    public void changeActivity() throws Exception {
        working("Office Work");
        WhiteGloveActivity home = home(new Intent());

        // With tracking on, btnStartWorkday does not start a new day; it ends the running activity
        // first, so the end notes come before the chooser.
        home.findViewById(R.id.btnStartWorkday).performClick();
        answer(home, TimeTrackEndNotesActivity.class, notes -> {
            type(notes, R.id.endNotesText, "Paperwork done");
            press(notes, "Done");
        });
        AlertDialog chooser = dialog("Select Activity");
        assertEquals("Travel", chooser.getListView().getItemAtPosition(3));
        shadowOf(chooser).clickOnItem(3);
        answer(home, TimeTrackNotesActivity.class, notes -> press(notes, "Done"));
        waitFor(() -> "Activity changed".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("Activity changed", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.getTrackingON());
        assertEquals("Travel", prefs.getTimeTrackActivity());
        // The stored activity id equals the chooser position picked, 3, and replaces the 1 that
        // working wrote.
        assertEquals(3, prefs.getTimeTrackActivityId());
        // One row is queued, because nothing in this test runs the sync that would remove it.
        assertEquals(1, queued());
    }
}
