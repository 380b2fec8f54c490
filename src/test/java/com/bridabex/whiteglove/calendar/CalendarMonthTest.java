/*
 * Each test opens the calendar on the seeded month through CalendarTestBase. It then checks what
 * the four views show, or moves to another month by swipe, date picker or refresh and checks the
 * loaded data, the header and any toast or error. Tests edit the server's data, or stop the
 * server, to make the app reload, fall back to its cache, or fail. dayPage, date, header and swipe
 * build the expected texts and the gestures the calendar receives.
 */
package com.bridabex.whiteglove.calendar;

import android.app.AlertDialog;
import android.gesture.Gesture;
import android.os.Environment;
import android.gesture.GestureOverlayView;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bridabex.whiteglove.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The month's evaluations in the calendar's four views, and changing and reloading the month. */
@RunWith(RobolectricTestRunner.class)
public class CalendarMonthTest extends CalendarTestBase {

    @Test
    public void monthShowsInDayWeekMonthAndListViews() throws Exception {
        openCalendar();
        assertEquals(3, calendar.getCalendarData().entriesByStore.size());

        // Day: one page a day; the 8th has 1001 at 10:00 and 1002 at 14:30.
        ViewPager days = home.findViewById(R.id.calendarPager);
        // Day pages count from zero, so page 7 is the 8th, the day the calendar opens on.
        assertEquals(7, days.getCurrentItem());
        ListView day8 = dayPage(days, date(8));
        assertEquals("2 restaurants", text(day8, R.id.view_totalStores_text));
        // Row 0 of the day's list holds the count, so the stores start at row 1, in time order.
        assertEquals("#1001", text(day8.getAdapter().getView(1, null, day8), R.id.view_storeNumber_text));
        assertEquals("14:30", text(day8.getAdapter().getView(2, null, day8), R.id.view_time_txt));

        // Month: counts, with the evaluation that has points counted in brackets; a cell selects its day.
        home.findViewById(R.id.btnMonth).performClick();
        GridView grid = home.findViewById(R.id.calendarGrid);
        // cell(grid, n) is the cell for day n. Its text counts the day's evaluations, with a line
        // break before "stores".
        assertEquals("2\nstores", text(cell(grid, 8), R.id.dayStores));
        assertEquals("1 (1)\nstores", text(cell(grid, 15), R.id.dayStores));
        cell(grid, 15).findViewById(R.id.calendar_day_gridcell).performClick();
        assertEquals(15, calendar.getDay());

        // Week: a page a week.
        home.findViewById(R.id.btnWeek).performClick();
        ViewPager weeks = home.findViewById(R.id.calendarWeekPager);
        assertEquals(calendar.getCalendarData().weeks.size(), weeks.getAdapter().getCount());
        // Pages are added only after the pager runs its pending work, so the test waits until at
        // least one exists.
        waitFor(() -> weeks.getChildCount() > 0);
        assertTrue(weeks.getChildCount() > 0);

        // List: by date.
        ListView list = listView();
        // Rows follow date order, so the two visits on the 8th come first.
        assertEquals(4, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("#1001", text(first, R.id.view_storeNumber_text_list));
        assertEquals("2 restaurants", text(first, R.id.view_totalStores_text_list));
        assertEquals("#1002", text(list.getAdapter().getView(1, null, list), R.id.view_storeNumber_text_list));
        assertEquals("#2001", text(list.getAdapter().getView(2, null, list), R.id.view_storeNumber_text_list));
    }

    @Test
    public void swipesChangeTheMonthAndAnEmptyMonthSaysSo() throws Exception {
        openCalendar();
        GestureOverlayView overlay = home.findViewById(R.id.gestures);

        // swipe(400, 0) is drawn right to left and moves to the next month, which has no entries;
        // swipe(0, 400) goes back.
        calendar.onGesturePerformed(overlay, swipe(400, 0));
        waitForTasks();
        assertEquals(header(1), text(home.findViewById(android.R.id.content), R.id.view_headerDate));
        assertEquals("No restaurants scheduled for this month", ShadowToast.getTextOfLatestToast());
        assertEquals(0, calendar.getCalendarData().entriesByStore.size());

        calendar.onGesturePerformed(overlay, swipe(0, 400));
        waitForTasks();
        assertEquals(header(0), text(home.findViewById(android.R.id.content), R.id.view_headerDate));
        assertEquals(3, calendar.getCalendarData().entriesByStore.size());
    }

    @Test
    public void refreshLoadsWhatTheServerHasNow() throws Exception {
        openCalendar();
        // Copying through toString makes a separate object, so the added fields change only the
        // new entry, not the seed inspection it starts from. The date is the 27th of the seed
        // month in yyyy-MM-dd form.
        server.data.getJSONArray("inspectionCalendar").put(new JSONObject(inspection("2001").toString())
                .put("storeId", 2).put("storeNumber", "1002").put("date", String.format(Locale.US, "%04d-%02d-27", year, month)));

        shadowOf(home).clickMenuItem(R.id.action_refresh);
        waitForTasks();
        // Entry keys are day|month|year with no padding and months counted from 1. For example,
        // the 27th of month 3 is "27|3|" followed by the year.
        assertEquals(1, calendar.getCalendarData().getEntries("27|" + month + "|" + year).size());
    }

    @Test
    public void offlineTheMonthComesFromTheCache() throws Exception {
        // The offline path below needs external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        openCalendar();
        // The seed month was loaded while the server was up. Moving a year ahead and then stopping
        // the server means the return to the seed month cannot come from the server.
        pickDate(year + 1, month, 1);
        assertEquals(0, calendar.getCalendarData().entriesByStore.size());
        server.stop();

        pickDate(year, month, 8);
        assertEquals(3, calendar.getCalendarData().entriesByStore.size());
        assertEquals(2, calendar.getCalendarData().getEntries("8|" + month + "|" + year).size());
    }

    @Test
    public void aMonthThatCannotLoadGivesAnErrorAndTheDateStays() throws Exception {
        openCalendar();
        server.stop();

        // With the server stopped, the next month never loads, so the header and the month must
        // stay on the seed month.
        calendar.onGesturePerformed(home.findViewById(R.id.gestures), swipe(400, 0));
        waitForTasks();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Could not connect to the server and no data found in cache. Please try again later.",
                shadowOf(error).getMessage().toString());
        assertEquals(header(0), text(home.findViewById(android.R.id.content), R.id.view_headerDate));
        assertEquals(month, calendar.getMonth());
    }

    @Test
    public void sortByRestaurantNumberIsRemembered() throws Exception {
        openCalendar();
        ListView list = listView();
        home.findViewById(R.id.btnSortBy).performClick();
        // Item 1 is the second sort option, which the assertions below show as "Restaurant
        // Number".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        assertEquals("Restaurant Number", prefs.getCalendarSort());
        assertEquals("Restaurant Number", text(home.findViewById(android.R.id.content), R.id.btnSortBy));
        ListAdapter rows = list.getAdapter();
        ArrayList<String> numbers = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++)
            numbers.add(text(rows.getView(i, null, list), R.id.view_storeNumber_text_list));
        // Sorted by number, the two visits to 1001 sit together, and these rows carry no time
        // view, hence the null check.
        assertEquals("[#1001, #1001, #1002, #2001]", numbers.toString());
        assertNull(rows.getView(0, null, list).findViewById(R.id.view_time_txt_list));

        // Opening again rebuilds the screen, so the button text shows that the sort was read back
        // from the preferences.
        openCalendar();
        assertEquals("Restaurant Number", text(home.findViewById(android.R.id.content), R.id.btnSortBy));
    }

    /** The day pager's page whose header shows the date. */
    static ListView dayPage(ViewPager pager, String date) {
        // Only pages the pager has already created are children, so a date far from the current
        // page is not found.
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView header = pager.getChildAt(i).findViewById(R.id.view_date_txt);
            if (header != null && header.getText().toString().equals(date))
                return (ListView) pager.getChildAt(i);
        }
        throw new AssertionError("no page for " + date);
    }

    String date(int day) {
        Calendar c = Calendar.getInstance();
        // Calendar months count from 0, hence month - 1. The text is the weekday, the full month
        // name, then the day without padding.
        c.set(year, month - 1, day);
        return new SimpleDateFormat("EEEE, MMMM d", Locale.US).format(c.getTime());
    }

    /** The header of the seed's month plus some months, "Mar-2024". */
    String header(int months) {
        Calendar c = Calendar.getInstance();
        c.set(year, month - 1, 1);
        // Adding months rolls the year over, so month 12 plus 1 gives "Jan-" with the next year.
        c.add(Calendar.MONTH, months);
        return String.format(Locale.US, "%tb-%tY", c.getTime(), c.getTime());
    }

    /** A finger's sideways stroke (a little bowed, as a hand draws it), like the library's LeftToRight and RightToLeft. */
    static Gesture swipe(float fromX, float toX) {
        ArrayList<GesturePoint> points = new ArrayList<>();
        for (int i = 0; i <= 20; i++)
            points.add(new GesturePoint(fromX + (toX - fromX) * i / 20, 200 + (float) (12 * Math.sin(Math.PI * i / 20)), i * 10L));
        Gesture gesture = new Gesture();
        gesture.addStroke(new GestureStroke(points));
        return gesture;
    }
}
