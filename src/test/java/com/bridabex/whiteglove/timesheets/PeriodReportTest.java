/*
 * Checks the period report chosen by tapping days on the month grid after the period button.
 * Toasts guide each tap. The results are read from the period list or from the fragment's
 * startDate and endDate. The first tap sets the start, the second sets the end if it is later, and
 * once a period is chosen a further tap starts over.
 */
package com.bridabex.whiteglove.timesheets;

import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.ui.TimesheetWhosWorkingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The period report: a start and an end day tapped on the month grid. */
@RunWith(RobolectricTestRunner.class)
public class PeriodReportTest extends TimesheetTestBase {

    @Test
    public void periodPickedOnTheGrid() throws Exception {
        // Days 11 and 12 fall inside 10–13: 2:00 + 3:00 gives the 5:00 total, while day 20 lies
        // outside and adds nothing.
        track(101, dayOfMonth(11), "09:00", "11:00", 1, "Office Work", "");
        track(101, dayOfMonth(12), "09:00", "12:00", 3, "Travel", "");
        track(101, dayOfMonth(20), "09:00", "12:00", 3, "Travel", "");
        TimesheetWhosWorkingActivity screen = timeReports(home());

        screen.findViewById(R.id.btnPeriod).performClick();
        assertEquals("Tap start day", ShadowToast.getTextOfLatestToast());
        tap(screen, 10);
        assertEquals("Tap end day", ShadowToast.getTextOfLatestToast());
        tap(screen, 13);
        waitFor(() -> !busy() && ((ListView) screen.findViewById(R.id.view_timereport_period_list)).getAdapter() != null);

        List<View> rows = rows((ListView) screen.findViewById(R.id.view_timereport_period_list));
        // Two rows, the last being the period total; unlike the week's total, it has no submit
        // button.
        assertEquals(2, rows.size());
        View last = rows.get(1);
        assertEquals("Period Total", text(last, R.id.view_total_weekly_title_text));
        assertEquals("5:00", text(last, R.id.view_total_weekly_txt));
        assertEquals(View.GONE, last.findViewById(R.id.btnSumbit).getVisibility());
        assertTrue(text(screen.getWindow().getDecorView(), R.id.view_headerPeriod).contains(" to "));
    }

    @Test
    public void endBeforeStartIsRefusedAndAThirdTapStartsAgain() throws Exception {
        TimesheetWhosWorkingActivity screen = timeReports(home());
        screen.findViewById(R.id.btnPeriod).performClick();

        tap(screen, 10);
        tap(screen, 5);
        assertEquals("End date needs to be after start date", ShadowToast.getTextOfLatestToast());
        // A refused end leaves endDate empty and keeps the start, so the next tap, 12, is taken as
        // the end.
        assertEquals("", fragment(screen).endDate);

        tap(screen, 12);
        waitFor(() -> !busy());
        // With a full period chosen, a further tap starts anew: 3 becomes the start and the end is
        // cleared.
        tap(screen, 3);
        assertEquals("Tap end day", ShadowToast.getTextOfLatestToast());
        assertEquals("", fragment(screen).endDate);
        assertTrue(fragment(screen).startDate.startsWith("3-"));
    }

    /**
     * Today's month with the day set; a day beyond the month's length rolls into the next month
     * under Calendar's lenient default.
     */
    static Calendar dayOfMonth(int day) {
        Calendar c = day(0);
        c.set(Calendar.DAY_OF_MONTH, day);
        return c;
    }

    /** Taps the grid's cell of this day of the shown month. */
    static void tap(TimesheetWhosWorkingActivity screen, int day) {
        // Items begin with the day and a dash, so "1-" never matches "10-". Items containing GREY,
        // other months' cells, are skipped so the day is taken from the shown month.
        GridView grid = screen.findViewById(R.id.calendarGrid_timesheet);
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            if (((String) adapter.getItem(i)).startsWith(day + "-") && !((String) adapter.getItem(i)).contains("GREY")) {
                adapter.getView(i, null, grid).findViewById(R.id.calendar_day_gridcell).performClick();
                return;
            }
        // Reached only when no cell of the shown month matched the day.
        throw new AssertionError("no cell for day " + day);
    }
}
