/*
 * Ends a day that has run for about an hour. End Work Day starts the end-notes screen, and the
 * test fills in its mileage and notes. The home screen then toasts the total, stores it as the
 * previous workday's hours, clears tracking and the overtime alarm, queues one clock event and
 * resets its buttons.
 */
package com.bridabex.whiteglove.timeclock;

import android.content.Intent;
import android.widget.Button;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.bl.applevelreceivers.OverTimeReceiver;
import com.bridabex.whiteglove.ui.TimeTrackEndNotesActivity;
import com.bridabex.whiteglove.ui.WhiteGloveActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** End Work Day: the end notes, the clock event, the day's summary and the cleared clock. */
@RunWith(RobolectricTestRunner.class)
public class EndDayTest extends TimeClockTestBase {

    @Test
    public void endWorkDay() throws Exception {
        working("Office Work");
        WhiteGloveActivity home = home(new Intent());

        home.findViewById(R.id.btnEndWorkday).performClick();
        answer(home, TimeTrackEndNotesActivity.class, notes -> {
            type(notes, R.id.mileageEndText, "40");
            type(notes, R.id.endNotesText, "Done for today");
            press(notes, "Done");
        });
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Work ended"));

        String toast = ShadowToast.getTextOfLatestToast();
        // working set the start 3600000 ms back, so the total reads 01:0m:ss; the pattern allows a
        // few minutes and any seconds for a slow run.
        assertTrue(toast, toast.matches("Work ended\nTotal hours worked - 01:0\\d:\\d\\d"));
        assertFalse(prefs.getTrackingON());
        assertTrue(prefs.getPreviousWorkdayHours().startsWith("01:0"));
        assertEquals("Done for today", prefs.getTimeTrackEndNotes());
        // The typed text 40 is stored as the float end mileage.
        assertEquals(40f, prefs.getTimeTrackEndMileage(), 0.001f);
        assertEquals(1, queued());
        // Ending the day removes the OverTimeReceiver alarm that a running day keeps.
        assertNull(alarmFor(OverTimeReceiver.class));
        assertEquals(home.getString(R.string.start_work_day_button),
                ((Button) home.findViewById(R.id.btnStartWorkday)).getText().toString());
        // The start button goes back to its start label, and End stays disabled until a new day
        // begins.
        assertFalse(home.findViewById(R.id.btnEndWorkday).isEnabled());
    }
}
