/*
 * Checks the day and week reports built from the seeded tracks: row texts, the regular/overtime
 * split, the footer's place and the week's totals. It also covers red-marked manual entries and a
 * drag past the pager's first day that loads the previous month. Three edge cases close it: a
 * zero-length entry, an empty report and a failed refresh. Each test seeds tracks first, opens the
 * report screen, and waits on busy() where a reload runs.
 */
package com.bridabex.whiteglove.timesheets;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.ui.TimeSheetsFragment;
import com.bridabex.whiteglove.ui.TimesheetWhosWorkingActivity;
import com.bridabex.whiteglove.ui.customcontrols.BoundDetectViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The day and week reports of what the time clock recorded, and the month paging. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest extends TimesheetTestBase {

    @Test
    public void dayAndWeekReports() throws Exception {
        Calendar today = day(0);
        // Only two rows appear below, so employee 102's hour is left out of this report.
        track(101, today, "08:00", "12:00", 1, "Office Work", "");
        track(101, today, "12:30", "18:00", 2, "Restaurant Visit", "1001");
        track(102, today, "09:00", "10:00", 1, "Office Work", "");

        TimesheetWhosWorkingActivity screen = timeReports(home());

        // The day: one row per entry, the totals split at the 8 hours of regular time.
        List<View> rows = dayRows(screen);
        assertEquals(2, rows.size());
        assertEquals("08:00 - 12:00", text(rows.get(0), R.id.view_time_txt));
        assertEquals("Office Work", text(rows.get(0), R.id.view_task_txt));
        // Row 0 is 4:00 regular. Row 1's 5:30 splits into 4:00 regular, reaching 8:00 for the day,
        // and 1:30 overtime.
        assertEquals("4:00", text(rows.get(0), R.id.view_reg_txt));
        assertEquals("Restaurant Visit 1001", text(rows.get(1), R.id.view_task_txt));
        assertEquals("4:00", text(rows.get(1), R.id.view_reg_txt));
        assertEquals("1:30", text(rows.get(1), R.id.view_ot_txt));
        assertEquals("8:00", text(rows.get(1), R.id.view_reg_total_txt));
        assertEquals("1:30", text(rows.get(1), R.id.view_ot_total_txt));
        // Only the day's last row carries the footer with the totals.
        assertEquals(View.VISIBLE, rows.get(1).findViewById(R.id.view_footer).getVisibility());
        assertEquals(View.GONE, rows.get(0).findViewById(R.id.view_footer).getVisibility());
        String weekday = new SimpleDateFormat("EEEE, MMMM d", Locale.US).format(today.getTime());
        assertEquals(weekday, ((TextView) screen.findViewById(R.id.view_headerMonthDay)).getText().toString());

        // The week: today's row and the week's totals.
        screen.findViewById(R.id.btnWeek).performClick();
        List<View> week = weekRows(screen);
        // Week rows are labelled in "EEE, MMM dd" form; if two rows matched, the loop keeps the
        // last.
        String label = new SimpleDateFormat("EEE, MMM dd", Locale.US).format(today.getTime());
        View todayRow = null;
        for (View row : week)
            if (text(row, R.id.view_date_txt).equals(label))
                todayRow = row;
        assertEquals("8:00", text(todayRow, R.id.view_reg_txt_weekly));
        // The day's whole 9:30 shows as its total, of which 8:00 is regular.
        assertEquals("9:30", text(todayRow, R.id.view_total_weekly_date_txt));
        View last = week.get(week.size() - 1);
        assertEquals("Weekly Total", text(last, R.id.view_total_weekly_title_text));
        assertEquals("9:30", text(last, R.id.view_total_weekly_txt));
    }

    @Test
    public void manualEntriesShowInRed() throws Exception {
        // track() returns the track's JSON, so a field such as manualEntry can be set on it before
        // the report loads.
        track(101, day(0), "08:00", "09:00", 1, "Office Work", "").put("manualEntry", true);
        TimesheetWhosWorkingActivity screen = timeReports(home());
        View row = dayRows(screen).get(0);
        Spanned time = (Spanned) ((TextView) row.findViewById(R.id.view_time_txt)).getText();
        ForegroundColorSpan[] colors = time.getSpans(0, time.length(), ForegroundColorSpan.class);
        assertEquals(Color.RED, colors[0].getForegroundColor());
        assertEquals(View.VISIBLE, row.findViewById(R.id.view_reschedule_icon).getVisibility());
    }

    @Test
    public void swipingPastTheFirstDayLoadsThePreviousMonth() throws Exception {
        // Setting day 1 and taking off one day gives the last day of the previous month, e.g. the
        // 1st less a day is the prior month's last day.
        Calendar lastMonth = day(0);
        lastMonth.set(Calendar.DAY_OF_MONTH, 1);
        lastMonth.add(Calendar.DAY_OF_MONTH, -1);
        track(101, lastMonth, "09:00", "11:00", 1, "Office Work", "");
        TimesheetWhosWorkingActivity screen = timeReports(home());
        TimeSheetsFragment fragment = fragment(screen);

        BoundDetectViewPager pager = (BoundDetectViewPager) screen.findViewById(R.id.viewDailyPager);
        // Page 0 is the month's first day; a drag to the right from x 20 to 300 there pulls past
        // the pager's start bound.
        pager.setCurrentItem(0, false);
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 300, 100, 0));
        // Waits until the loaded days hold the previous month's date key, showing that month was
        // fetched.
        waitFor(() -> !busy() && pager.getAdapter().getCount() > 0 && fragment.reportData.days.containsKey(
                new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(lastMonth.getTime())));

        String header = new SimpleDateFormat("MMM-yyyy", Locale.US).format(lastMonth.getTime());
        assertEquals(header, ((TextView) screen.findViewById(R.id.view_headerDate)).getText().toString());
        assertTrue(fragment.reportData.days.containsKey(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(lastMonth.getTime())));
    }

    @Test
    public void aZeroLengthLastEntryLeavesTheDayItsFooter() throws Exception {
        track(101, day(0), "08:00", "09:00", 1, "Office Work", "");
        // The 10:00–10:00 entry has no length and gets no row, so the footer falls on the 08:00
        // row with a 1:00 total.
        track(101, day(0), "10:00", "10:00", 3, "Travel", "");
        TimesheetWhosWorkingActivity screen = timeReports(home());
        List<View> rows = dayRows(screen);
        assertEquals(1, rows.size());
        assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.view_footer).getVisibility());
        assertEquals("1:00", text(rows.get(0), R.id.view_reg_total_txt));
    }

    @Test
    public void noReportsSaysSo() throws Exception {
        // No tracks were seeded, so the report opens empty.
        timeReports(home());
        assertEquals("No time reports are available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedLoadShowsTheError() throws Exception {
        TimesheetWhosWorkingActivity screen = timeReports(home());
        // The server stops after the first load, so the refresh below cannot connect.
        server.stop();

        org.robolectric.Shadows.shadowOf(screen).clickMenuItem(R.id.action_refresh);
        AlertDialog error = dialog("Error");
        assertTrue(shadowMessage(error).startsWith("There was a problem connecting to the server."));
    }

    static String shadowMessage(AlertDialog dialog) {
        return org.robolectric.Shadows.shadowOf(dialog).getMessage().toString();
    }
}
