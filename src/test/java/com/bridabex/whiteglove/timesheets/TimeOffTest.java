package com.bridabex.whiteglove.timesheets;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.logic.Activity2;
import com.bridabex.whiteglove.ui.TimeSheetManualTimeOffActivity;
import com.bridabex.whiteglove.ui.TimeSheetManualTimeOffWeekActivity;
import com.bridabex.whiteglove.ui.TimesheetWhosWorkingActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Time off for a day (add, delete) and across the weekdays of a week, and the screens' checks. */
@RunWith(RobolectricTestRunner.class)
public class TimeOffTest extends TimesheetTestBase {

    @Test
    public void timeOffForADay() throws Exception {
        track(101, day(0), "08:00", "09:00", 1, "Office Work", "");
        TimesheetWhosWorkingActivity screen = timeReports(home());

        dayRows(screen).get(0).findViewById(R.id.btnAddTimeOff).performClick();
        answer(screen, TimeSheetManualTimeOffActivity.class, off -> {
            press(off, "Select Time Off");
            choose(dialog("Select Time Off"), "Vacation");
            ManualEntryTest.pickTime(off, R.id.btnStartTime, 13, 0);
            ManualEntryTest.pickTime(off, R.id.btnEndTime, 17, 0);
            type(off, R.id.notesText, "Doctor");
            press(off, "Submit");
            waitFor(off::isFinishing);
        });
        waitFor(() -> !busy() && dayRows(screen).size() == 2);
        View row = dayRows(screen).get(1);
        assertEquals("13:00 - 17:00", text(row, R.id.view_time_txt));
        assertEquals("Vacation", text(row, R.id.view_task_txt));
        // The day the activity list was fetched is kept, so the list is not fetched again today.
        Calendar now = Calendar.getInstance();
        assertEquals(now.get(Calendar.MONTH) + "/" + now.get(Calendar.DATE) + "/" + now.get(Calendar.YEAR),
                prefs.getTimeTrackActivitiesSelectionLastRefresh());

        // The time off's own dialog opens the time off screen to delete it.
        row.findViewById(R.id.view_manual_edit_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDeleteEntry).performClick();
        answer(screen, TimeSheetManualTimeOffActivity.class, off -> {
            type(off, R.id.notesText, "Went to work after all");
            press(off, "Submit");
            waitFor(off::isFinishing);
        });
        waitFor(() -> !busy() && dayRows(screen).size() == 1);
        JSONObject deleted = ManualEntryTest.last(server.data.getJSONArray("timeTracks"));
        assertEquals("DELETED", deleted.getString("eventType"));
        assertTrue(deleted.getBoolean("timeOff"));
    }

    @Test
    public void timeOffForTheWeek() throws Exception {
        Calendar wednesday = day(0);
        while (wednesday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)
            wednesday.add(Calendar.DAY_OF_MONTH, -1);
        wednesday.add(Calendar.DAY_OF_MONTH, 2);
        track(101, wednesday, "09:00", "12:00", 1, "Office Work", "");
        TimesheetWhosWorkingActivity screen = timeReports(home());
        screen.findViewById(R.id.btnWeek).performClick();
        List<View> week = weekRows(screen);

        week.get(week.size() - 1).findViewById(R.id.btnAddTimeOff).performClick();
        answer(screen, TimeSheetManualTimeOffWeekActivity.class, off -> {
            press(off, "Select Time Off");
            choose(dialog("Select Time Off"), "Vacation");
            type(off, R.id.notesText, "Holiday");
            press(off, "Submit");
            AlertDialog overlap = dialog("Overlap");
            assertEquals("Your Time Off overlaps with existing hours on Wednesday. Would you like to Continue?",
                    shadowOf(overlap).getMessage().toString());
            overlap.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(off::isFinishing);
        });

        // One time off per weekday, 08:00 plus the 8 hours of regular time.
        JSONArray tracks = server.data.getJSONArray("timeTracks");
        int days = 0;
        for (int i = 0; i < tracks.length(); i++)
            if (tracks.getJSONObject(i).optBoolean("timeOff")) {
                days++;
                assertEquals("Vacation", tracks.getJSONObject(i).getString("activity"));
            }
        assertEquals(5, days);
        Calendar monday = (Calendar) wednesday.clone();
        monday.add(Calendar.DAY_OF_MONTH, -2);
        assertEquals(utc(monday, "08:00"), tracks.getJSONObject(1).getString("start"));
        assertEquals(utc(monday, "16:00"), tracks.getJSONObject(1).getString("end"));
    }

    @Test
    public void theDayScreensChecks() throws Exception {
        app.setCurrentStore(ManualEntryTest.entry(-1, "", "08:00", "08:00"));
        TimeSheetManualTimeOffActivity off = Robolectric.buildActivity(TimeSheetManualTimeOffActivity.class,
                new Intent(app, TimeSheetManualTimeOffActivity.class).putExtra("type", "add")).setup().get();

        press(off, "Submit");
        assertEquals("Please select a Time Off type", ShadowToast.getTextOfLatestToast());

        app.setNearbyStores(new ArrayList<>(Arrays.asList(new Activity2(10, "Vacation", 0, 0, 1, "FIELDCONSULTANT"))));
        Calendar now = Calendar.getInstance();
        prefs.setTimeTrackActivitiesSelectionLastRefresh(now.get(Calendar.MONTH) + "/" + now.get(Calendar.DATE) + "/" + now.get(Calendar.YEAR));
        press(off, "Select Time Off");
        choose(dialog("Select Time Off"), "Vacation");
        ManualEntryTest.pickTime(off, R.id.btnStartTime, 12, 0);
        ManualEntryTest.pickTime(off, R.id.btnEndTime, 10, 0);
        press(off, "Submit");
        assertEquals("Start time cannot be after end time", ShadowToast.getTextOfLatestToast());

        ManualEntryTest.pickTime(off, R.id.btnEndTime, 16, 0);
        press(off, "Submit");
        assertEquals("Please enter notes for this Time Off", ManualEntryTest.error(off, R.id.notesText));

        app.setStores(new ArrayList<>(Arrays.asList(ManualEntryTest.entry(7, "Office Work", "13:00", "14:00"))));
        type(off, R.id.notesText, "Afternoon off");
        press(off, "Submit");
        AlertDialog overlap = dialog("Overlap");
        assertTrue(shadowOf(overlap).getMessage().toString().startsWith("Your Time Off overlaps with Office Work from "));
    }

    @Test
    public void theWeekScreenNeedsTheWeeksReport() {
        app.setPendingList(null);
        TimeSheetManualTimeOffWeekActivity off = Robolectric.buildActivity(TimeSheetManualTimeOffWeekActivity.class).setup().get();
        assertEquals("Week time report not assgined", ShadowToast.getTextOfLatestToast());
        assertTrue(off.isFinishing());
    }
}
