/*
 * Starts a day from the home screen with no activity running. The first test picks Office Work,
 * answers the notes screen first with a negative mileage and then a valid one, and checks the
 * running state, the queued event and the alarms. The second test picks Restaurant Visit, returns
 * store 1001 from the restaurant selection, and checks that the notes screen refuses a restaurant
 * number that is not valid.
 */
package com.bridabex.whiteglove.timeclock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.bl.applevelreceivers.OverTimeReceiver;
import com.bridabex.whiteglove.bl.applevelreceivers.TimeTrackSyncReceiver;
import com.bridabex.whiteglove.ui.EvalStoreSelectionActivity;
import com.bridabex.whiteglove.ui.TimeTrackNotesActivity;
import com.bridabex.whiteglove.ui.WhiteGloveActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start Work Day: the activity chooser, the notes screen, the clock event and the running day. */
@RunWith(RobolectricTestRunner.class)
public class StartDayTest extends TimeClockTestBase {

    @Test
    public void startWorkDay() throws Exception {
        WhiteGloveActivity home = home(new Intent());

        home.findViewById(R.id.btnStartWorkday).performClick();
        AlertDialog chooser = dialog("Select Activity");
        // The server's list for the user's role, without the time-off activities, by name.
        ListView choices = chooser.getListView();
        // The other tests rely on this order: Office Work at 0, Restaurant Visit at 1 and Travel
        // at 3.
        assertEquals(4, choices.getCount());
        assertEquals("Office Work", choices.getItemAtPosition(0));
        shadowOf(chooser).clickOnItem(0);

        answer(home, TimeTrackNotesActivity.class, notes -> {
            // -3 fails the positive-number check, so Done only sets an error and the test can
            // correct the field and press Done again.
            type(notes, R.id.mileageText, "-3");
            press(notes, "Done");
            assertEquals("Please enter a positive decimal number", ((EditText) notes.findViewById(R.id.mileageText)).getError().toString());
            type(notes, R.id.mileageText, "12.5");
            type(notes, R.id.notesText, "Paperwork");
            press(notes, "Done");
        });
        waitFor(() -> "Work started".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("Work started", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.getTrackingON());
        // Once a day runs, End is enabled and the start button becomes Change Activity.
        assertTrue(home.findViewById(R.id.btnEndWorkday).isEnabled());
        assertEquals("Change Activity", ((Button) home.findViewById(R.id.btnStartWorkday)).getText().toString());
        // One clock event waits in the queue, because no sync has run yet.
        assertEquals(1, queued());
        // The typed text 12.5 is kept as the float start mileage.
        assertEquals(12.5f, prefs.getTimeTrackStartMileage(), 0.001f);
        // The day's alarms and the upload of the queued row are armed.
        assertNotNull(alarmFor(OverTimeReceiver.class));
        assertNotNull(alarmFor(TimeTrackSyncReceiver.class));
    }

    @Test
    public void activityThatNeedsARestaurantAsksForOne() throws Exception {
        WhiteGloveActivity home = home(new Intent());
        home.findViewById(R.id.btnStartWorkday).performClick();
        AlertDialog chooser = dialog("Select Activity");
        assertEquals("Restaurant Visit", chooser.getListView().getItemAtPosition(1));
        shadowOf(chooser).clickOnItem(1);

        // The restaurant chosen comes back as "store" and fills the notes screen.
        ShadowActivity.IntentForResult selection = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(EvalStoreSelectionActivity.class.getName(), selection.intent.getComponent().getClassName());
        shadowOf(home).receiveResult(selection.intent, Activity.RESULT_OK, new Intent().putExtra("store", "1001"));
        // The result is handled on the main looper, so idling delivers it and starts the notes
        // screen before answer looks for it.
        ShadowLooper.idleMainLooper();

        answer(home, TimeTrackNotesActivity.class, notes -> {
            assertEquals("1001", ((EditText) notes.findViewById(R.id.storeText)).getText().toString());
            // Spaces and non-digits are not accepted as a restaurant number, and the error names
            // the activity.
            type(notes, R.id.storeText, " #? ");
            press(notes, "Done");
            assertEquals("Please enter a valid Restaurant # for Restaurant Visit",
                    ((EditText) notes.findViewById(R.id.storeText)).getError().toString());
            // After the refusal the notes screen stays open rather than returning to the home
            // screen.
            assertFalse(notes.isFinishing());
        });
    }
}
