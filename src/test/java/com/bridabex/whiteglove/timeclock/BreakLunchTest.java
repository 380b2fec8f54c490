/*
 * Drives the home screen's Break and Lunch buttons through Robolectric with the helpers of
 * TimeClockTestBase. Each test starts from an activity that has already run for an hour. It clicks
 * a button, answers the end-notes screen that the home screen started for a result, and then
 * checks the preferences, the scheduled alarms and the count of queued clock events. The break
 * test follows the break timer back to the home screen and resumes work; the lunch test ends the
 * pause by choosing a new activity instead.
 */
package com.bridabex.whiteglove.timeclock;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.bl.applevelreceivers.BreakReceiver;
import com.bridabex.whiteglove.bl.applevelreceivers.OverTimeReceiver;
import com.bridabex.whiteglove.ui.BreakTimerScreenActivity;
import com.bridabex.whiteglove.ui.EvalMissingSigActivity;
import com.bridabex.whiteglove.ui.TimeTrackEndNotesActivity;
import com.bridabex.whiteglove.ui.TimeTrackNotesActivity;
import com.bridabex.whiteglove.ui.WhiteGloveActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Break and lunch: start (the break timer), resume, or leave the pause for a new activity. */
@RunWith(RobolectricTestRunner.class)
public class BreakLunchTest extends TimeClockTestBase {

    @Test
    public void breakStartsTheTimerAndResumes() throws Exception {
        // Tracking is on and Office Work began an hour ago, so Break has a running activity to
        // end.
        working("Office Work");
        WhiteGloveActivity home = home(new Intent());

        home.findViewById(R.id.btnBreak).performClick();
        answer(home, TimeTrackEndNotesActivity.class, notes -> press(notes, "Done"));
        // The home screen finishes once the break begins, so waiting for that means the
        // preferences checked below have already been written.
        waitFor(() -> home.isFinishing());

        assertEquals("BREAK", prefs.getHoursWorkedBreak());
        assertFalse(prefs.getTrackingON());
        // The break arms an alarm for BreakReceiver; resuming later arms OverTimeReceiver instead.
        assertNotNull(alarmFor(BreakReceiver.class));
        Intent timer = shadowOf(home).getNextStartedActivity();
        assertEquals(BreakTimerScreenActivity.class.getName(), timer.getComponent().getClassName());
        // A paid break shows the break timer; "Open Timesheet" goes home to the timesheet.
        BreakTimerScreenActivity breakScreen = Robolectric.buildActivity(BreakTimerScreenActivity.class, timer).setup().get();
        assertFalse(breakScreen.isFinishing());
        press(breakScreen, "Open timesheet");
        Intent back = shadowOf(breakScreen).getNextStartedActivity();
        // The timer screen reopens home with pos 3, and that intent is passed unchanged to the
        // next home screen.
        assertEquals(3, back.getIntExtra("pos", 0));

        WhiteGloveActivity again = home(back);
        Button breakButton = (Button) again.findViewById(R.id.btnBreak);
        // While HoursWorkedBreak holds BREAK, the Break button reads Resume instead of starting
        // another break.
        assertEquals("Resume", breakButton.getText().toString());
        breakButton.performClick();
        AlertDialog resume = dialog("End Break");
        // The positive button confirms the end of the break, and the start-notes screen follows
        // before work resumes.
        resume.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        answer(again, TimeTrackNotesActivity.class, notes -> press(notes, "Done"));
        waitFor(() -> "Work resumed".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("Work resumed", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.getTrackingON());
        assertEquals("", prefs.getHoursWorkedBreak());
        assertNotNull(alarmFor(OverTimeReceiver.class));
        // Nothing runs the sync in this test, so both clock events of the break and the resume
        // stay in the queue.
        assertEquals(2, queued());
    }

    @Test
    public void lunchLeftForANewActivity() throws Exception {
        working("Office Work");
        WhiteGloveActivity home = home(new Intent());
        home.findViewById(R.id.btnLunch).performClick();
        answer(home, TimeTrackEndNotesActivity.class, notes -> press(notes, "Done"));
        waitFor(() -> home.isFinishing());
        assertEquals("LUNCH", prefs.getHoursWorkedBreak());

        WhiteGloveActivity again = home(new Intent().putExtra("pos", 3));
        again.findViewById(R.id.btnLunch).performClick();
        // The negative button of End Lunch Break does not resume the old activity; it leads on to
        // the activity chooser.
        dialog("End Lunch Break").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // No restaurant waits for a signature: the screen answers at once.
        answer(again, EvalMissingSigActivity.class, screen -> { });
        // Item 3 is Travel, which the assertion on the activity name confirms once the switch is
        // done.
        shadowOf(dialog("Select Activity")).clickOnItem(3);
        answer(again, TimeTrackNotesActivity.class, notes -> press(notes, "Done"));
        waitFor(() -> "Activity changed".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("Activity changed", ShadowToast.getTextOfLatestToast());
        assertEquals("Travel", prefs.getTimeTrackActivity());
        // The lunch start, the quiet end of the activity and the switch out of the lunch.
        assertEquals(3, queued());
    }
}
