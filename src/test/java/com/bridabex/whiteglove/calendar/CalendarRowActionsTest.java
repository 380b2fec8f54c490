/*
 * Drives the calendar's list rows and menu to check three flows. An available evaluation is
 * rescheduled through EvalRescheduleActivity, and its result is fed back to the home screen. A
 * reschedule the server refuses shows the server's message and leaves its data untouched. The row
 * arrow and the search menu open the right screens. Each test calls openCalendar first, so home,
 * calendar, month and year from CalendarTestBase are set. reschedule() taps row 1 and returns the
 * intent the home screen started for a result; tests either run that intent in a real activity or
 * answer it directly with receiveResult.
 */
package com.bridabex.whiteglove.calendar;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.ui.EvalRescheduleActivity;
import com.bridabex.whiteglove.ui.SearchStoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A row's actions: reschedule an available evaluation, open the store; and the calendar's restaurant search. */
@RunWith(RobolectricTestRunner.class)
public class CalendarRowActionsTest extends CalendarTestBase {

    @Test
    public void availableEvaluationIsRescheduledFromItsRow() throws Exception {
        // Must come first: it sets home and calendar and shows the 8th of the seeded month, which
        // listView and reschedule read.
        openCalendar();
        ListView list = listView();
        // Row 0 is already scheduled, so its reschedule icon is hidden and performClick on its
        // link returns false, meaning no click listener is attached there.
        View scheduled = list.getAdapter().getView(0, null, list);
        assertEquals(View.GONE, scheduled.findViewById(R.id.view_reschedule_icon_list).getVisibility());
        assertFalse(scheduled.findViewById(R.id.layout_reschedule_list).performClick());
        // Row 1 is store 1002, and the started intent carries that store number as an extra.
        Intent open = reschedule(list);
        assertEquals("1002", open.getStringExtra("storeNumber"));

        // The screen is built from the very intent the home screen started, so it sees the same
        // extras.
        EvalRescheduleActivity screen = Robolectric.buildActivity(EvalRescheduleActivity.class, open).setup().get();
        waitFor(() -> true);
        GridView grid = screen.findViewById(R.id.calendarGrid);
        // cell() finds the 20th of the shown month, skipping grey cells that belong to
        // neighbouring months.
        cell(grid, 20).findViewById(R.id.calendar_day_gridcell).performClick();
        screen.findViewById(R.id.btnSelectTime).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(13, 45);
        press(time, DialogInterface.BUTTON_POSITIVE);

        // The screen sets RESULT_OK on its own once the time dialog is confirmed; no save button
        // is pressed.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        // The expected value is the local 20th at 13:45 written in UTC to the minute, so the
        // screen converts local time to UTC; seconds left from getInstance drop out because the
        // pattern stops at minutes.
        Calendar picked = Calendar.getInstance();
        picked.set(year, month - 1, 20, 13, 45);
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        String newTime = result.getStringExtra("newTime");
        assertEquals(utc.format(picked.getTime()), newTime);

        // Answers the home screen's request with the same intent it started, as onActivityResult
        // would receive it; waitForTasks lets the server call finish.
        shadowOf(home).receiveResult(open, Activity.RESULT_OK, result);
        waitForTasks();
        assertEquals("Evaluation successfully scheduled", ShadowToast.getTextOfLatestToast());
        // The server keeps only the date part, the first ten characters (yyyy-MM-dd) of the UTC
        // string.
        assertEquals(newTime.substring(0, 10), inspection("1002").getString("date"));
        // The day comes from the UTC string, so a time-zone shift across midnight is followed;
        // calendar keys are "day|month|year" with unpadded numbers.
        int day = Integer.parseInt(newTime.substring(8, 10));
        assertEquals("1002", calendar.getCalendarData().getEntries(day + "|" + month + "|" + year).get(0).store.storeNumber);
        // The 8th, which listed both row 0 and 1002, keeps a single entry once 1002 has moved.
        assertEquals(1, calendar.getCalendarData().getEntries("8|" + month + "|" + year).size());
    }

    @Test
    public void rescheduleTheServerRefusesShowsItsMessage() throws Exception {
        openCalendar();
        Intent open = reschedule(listView());
        // Moving the server's record to the 9th first means the app's request, which still names
        // the 8th, no longer matches any inspection.
        String moved = String.format(Locale.US, "%04d-%02d-09", year, month);
        inspection("1002").put("date", moved);

        shadowOf(home).receiveResult(open, Activity.RESULT_OK,
                new Intent().putExtra("newTime", String.format(Locale.US, "%04d-%02d-20T13:45", year, month)));
        waitForTasks();
        // The alert joins a fixed prefix with the server's refusal, which quotes the 8th the app
        // still holds.
        assertEquals("Server error while scheduling evaluation: No inspection of restaurant #1002 on "
                        + String.format(Locale.US, "%04d-%02d-08", year, month),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The refused move writes nothing: the record stays where the test put it.
        assertEquals(moved, inspection("1002").getString("date"));
    }

    @Test
    public void arrowOpensTheStoreAndSearchOpensRestaurantSearch() throws Exception {
        openCalendar();
        // The search menu item starts SearchStoreActivity in calendar mode with the restricted
        // flag set.
        shadowOf(home).clickMenuItem(R.id.action_search);
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchStoreActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("calendar", search.getStringExtra("type"));
        assertTrue(search.getBooleanExtra("restricted", false));

        ListView list = listView();
        // Row 1's arrow makes store 1002 the secondary account before it starts the home screen
        // again.
        list.getAdapter().getView(1, null, list).findViewById(R.id.btnArrow_list).performClick();
        assertEquals("1002", app.getSecondaryAccount().storeNumber);
        // The home screen (single top) gets the Eval row's intent and shows that store.
        controller.newIntent(shadowOf(home).getNextStartedActivity());
        // Lets the Eval fragment load the store before its visibility and store are checked.
        waitForTasks();
        assertTrue(home.inspectionsFragment.isVisible());
        assertEquals("1002", home.inspectionsFragment.store.storeNumber);
    }

    /** Taps the reschedule link of 1002's row (status 4, available) and gives the screen it opens. */
    Intent reschedule(ListView list) {
        // Checking the store number makes the helper fail early if the seed puts another store in
        // row 1.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("#1002", text(row, R.id.view_storeNumber_text_list));
        row.findViewById(R.id.layout_reschedule_list).performClick();
        // getNextStartedActivityForResult takes the record off Robolectric's queue, so each call
        // returns a newer start.
        return shadowOf(home).getNextStartedActivityForResult().intent;
    }
}
