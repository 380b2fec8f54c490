/*
 * Follows the distance explanation across two screens that share only preferences.
 * TimeTrackStoreReqNotesActivity takes the reason and records the restaurant number, and a later
 * TimeTrackEndNotesActivity puts the stored prefix, the reason and a closing bracket in front of
 * its own notes.
 */
package com.bridabex.whiteglove.timeclock;

import android.content.Intent;
import android.widget.EditText;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.ui.TimeTrackEndNotesActivity;
import com.bridabex.whiteglove.ui.TimeTrackStoreReqNotesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The explanation for working far from the restaurant: it waits for the end of the activity and
 * goes in front of the end notes.
 */
@RunWith(RobolectricTestRunner.class)
public class DistanceExplanationTest extends TimeClockTestBase {

    @Test
    public void explanationPrefixesTheEndNotes() {
        working("Restaurant Visit");
        prefs.setTimeTrackStoreNumber("1001");
        // The prefix is written by hand; the end notes later append the typed reason and a closing
        // bracket to it.
        prefs.setStoreDistanceContinueDist("[On 01/02/24 at 09:15, detected 1.20 miles away from restaurant. Reason entered by user: ");
        Intent intent = new Intent(app, TimeTrackStoreReqNotesActivity.class).putExtra("distance", "1.20");
        TimeTrackStoreReqNotesActivity explain = Robolectric.buildActivity(TimeTrackStoreReqNotesActivity.class, intent).setup().get();

        // Back does not leave without a reason.
        explain.onBackPressed();
        // Back is refused while the field is empty: the field shows an error and the screen stays
        // open.
        assertEquals("Please enter an explanation", ((EditText) explain.findViewById(R.id.reqStoreNotesText)).getError().toString());
        assertFalse(explain.isFinishing());
        type(explain, R.id.reqStoreNotesText, "Parking lot across the street");
        press(explain, "Done");
        assertTrue(explain.isFinishing());
        // Once a reason is given, StoreDistanceContinue holds the restaurant number that was set
        // before the screen opened.
        assertEquals("1001", prefs.getStoreDistanceContinue());

        // A new end-notes screen built without an intent still finds the reason, because it reads
        // it from the preferences.
        TimeTrackEndNotesActivity end = Robolectric.buildActivity(TimeTrackEndNotesActivity.class).setup().get();
        type(end, R.id.endNotesText, "Visit done");
        press(end, "Done");
        assertEquals("[On 01/02/24 at 09:15, detected 1.20 miles away from restaurant. Reason entered by user: "
                + "Parking lot across the street]Visit done", prefs.getTimeTrackEndNotes());
    }
}
