/*
 * Checks the rounding of the totals and the footer checkbox that turns it off. The rounding
 * preferences are set before the report opens. The rounded total and the note are read from the
 * day's only row. Unchecking the box reloads the real total and records the user's choice in
 * prefs.
 */
package com.bridabex.whiteglove.timesheets;

import android.view.View;
import android.widget.CheckBox;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.ui.TimesheetWhosWorkingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The DA's rounding of the totals, and the user's checkbox between rounded and real totals. */
@RunWith(RobolectricTestRunner.class)
public class RoundedTotalsTest extends TimesheetTestBase {

    @Test
    public void checkboxSwitchesBetweenRoundedAndRealTotals() throws Exception {
        prefs.setTimeSheetRoundOption(true);
        prefs.setTimeSheetRoundMinutes(15);
        // 4:08 worked, and to the nearest 15 minutes 8 minutes rounds up, giving 4:15.
        track(101, day(0), "08:00", "12:08", 1, "Office Work", "");
        TimesheetWhosWorkingActivity screen = timeReports(home());

        // Rounding is on until the user changes it.
        View footer = dayRows(screen).get(0);
        // With one entry, row 0 is also the last row, so it carries the footer.
        assertEquals("4:15", text(footer, R.id.view_reg_total_txt));
        assertTrue(text(footer, R.id.view_rounded_option_txt).contains("rounded to the nearest 15 minutes"));
        CheckBox rounded = footer.findViewById(R.id.chkRoundedOption);
        assertTrue(rounded.isChecked());

        rounded.performClick();
        // Unchecking reloads the report; the wait looks for the real 4:08 to replace 4:15.
        waitFor(() -> !busy() && text(dayRows(screen).get(0), R.id.view_reg_total_txt).equals("4:08"));

        assertEquals("4:08", text(dayRows(screen).get(0), R.id.view_reg_total_txt));
        // Both the fact that the user changed it and the chosen value, off, are kept in prefs.
        assertTrue(prefs.getTimeSheetRoundOptionUserModified());
        assertFalse(prefs.getTimeSheetRoundOptionUser());
    }
}
