/*
 * Opens the hours summary from the home screen's previous-hours line and reads the text of its day
 * and week ProgressWheels. Tracks are written with TimesheetTestBase's track. The tests cover the
 * plain totals, the 8-hour and 40-hour limits shown when the stored limits are 0, and rounding:
 * with the preference on, the summary shows the rounded total, and unticking the checkbox brings
 * back the unrounded one and records that the user changed it.
 */
package com.bridabex.whiteglove.timesheets;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.ui.HoursSummaryActivity;
import com.bridabex.whiteglove.ui.WhiteGloveActivity;
import com.bridabex.whiteglove.ui.customcontrols.ProgressWheel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The hours summary: the day's and the week's wheels, and the rounding checkbox. */
@RunWith(RobolectricTestRunner.class)
public class HoursSummaryTest extends TimesheetTestBase {

    @Test
    public void dayAndWeekWheels() throws Exception {
        // A single track from 08:00 to 10:30 gives 2 hrs 30 mins, and that one track is the whole
        // week too.
        track(101, day(0), "08:00", "10:30", 1, "Office Work", "");
        HoursSummaryActivity summary = open(home());

        assertEquals("DAY TOTAL\n\n 2 hrs 30 mins\n\nof 8 hrs", wheel(summary, R.id.pw_spinner_day));
        assertEquals("WEEK TOTAL\n\n 2 hrs 30 mins\n\nof 40 hrs", wheel(summary, R.id.pw_spinner_week));
        // Without the rounding preference, the rounding row stays hidden.
        assertEquals(View.GONE, summary.findViewById(R.id.view_rounded_option).getVisibility());
    }

    @Test
    public void limitsOfZeroFallBackToEightAndFortyHours() throws Exception {
        // Limits of 0 are not shown as 0: the wheels show 8 hrs for the day and 40 hrs for the
        // week.
        prefs.setMaxOvertimeHours(0f);
        prefs.setMaxOvertimeHoursWeek(0f);
        HoursSummaryActivity summary = open(home());
        assertEquals("DAY TOTAL\n\n 0 hrs\n\nof 8 hrs", wheel(summary, R.id.pw_spinner_day));
        assertEquals("WEEK TOTAL\n\n 0 hrs\n\nof 40 hrs", wheel(summary, R.id.pw_spinner_week));
    }

    @Test
    public void roundingCheckbox() throws Exception {
        prefs.setTimeSheetRoundOption(true);
        track(101, day(0), "08:00", "10:20", 1, "Office Work", "");
        HoursSummaryActivity summary = open(home());
        // 08:00 to 10:20 is 140 minutes, and the rounded total shows 135, a multiple of 15.
        assertEquals("DAY TOTAL\n\n 2 hrs 15 mins\n\nof 8 hrs", wheel(summary, R.id.pw_spinner_day));
        CheckBox rounded = summary.findViewById(R.id.chkRoundedOption);
        assertTrue(rounded.isChecked());

        rounded.performClick();
        // The totals are recomputed after the click, so the wait lasts until busy() is false and
        // the day wheel shows the unrounded 2 hrs 20 mins.
        waitFor(() -> !busy() && wheel(summary, R.id.pw_spinner_day).contains("2 hrs 20 mins"));
        assertEquals("DAY TOTAL\n\n 2 hrs 20 mins\n\nof 8 hrs", wheel(summary, R.id.pw_spinner_day));
        assertFalse(rounded.isChecked());
        // Unticking the box also marks the option as changed by the user.
        assertTrue(prefs.getTimeSheetRoundOptionUserModified());
    }

    /** The time clock's "Previous work hours" line opens the summary. */
    static HoursSummaryActivity open(WhiteGloveActivity home) throws Exception {
        home.findViewById(R.id.txtPreviousElapsedTime).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(HoursSummaryActivity.class.getName(), intent.getComponent().getClassName());
        HoursSummaryActivity summary = Robolectric.buildActivity(HoursSummaryActivity.class, intent).setup().get();
        // The wheels get their text only after the screen is set up, so the wait lasts until the
        // day wheel has text and busy() is false.
        waitFor(() -> !busy() && !wheel(summary, R.id.pw_spinner_day).isEmpty());
        return summary;
    }

    /**
     * Returns the wheel's text, which joins the title, the total and the limit with blank lines.
     */
    static String wheel(HoursSummaryActivity summary, int id) {
        return ((ProgressWheel) summary.findViewById(id)).getText();
    }
}
