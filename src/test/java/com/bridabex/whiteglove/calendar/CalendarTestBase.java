/*
 * Base for the calendar tests. Before each test it signs in the user with fcId 101 and reads month
 * and year from that user's seeded inspection of store 1001. openCalendar builds the home activity
 * at pos 2, keeps controller, home and calendar, and moves the header date to the 8th of that
 * month. The other helpers press dialog buttons, switch to the list view and find month-grid
 * cells. Subclasses must call openCalendar before any home-based helper, since those fields stay
 * null until then.
 */
package com.bridabex.whiteglove.calendar;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.bridabex.whiteglove.AppTestBase;
import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.ui.CalendarFragment;
import com.bridabex.whiteglove.ui.WhiteGloveActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Ann (fcId 101) signed in through SessionManager, and the home screen opened on its Calendar row
 * at the month of the seed's inspections. The licence stand-in answers "not licensed": the home
 * screen shows that dialog and the tests work behind it.
 */
public abstract class CalendarTestBase extends AppTestBase {
    /**
     * Kept so a test can deliver newIntent to the same running activity.
     */
    ActivityController<WhiteGloveActivity> controller;
    WhiteGloveActivity home;
    CalendarFragment calendar;
    /** The month (1-12) and year of Ann's first inspection in the seed. */
    int month, year;

    @Before
    public void signInAnn() throws Exception {
        signIn("ann.field@example.com", "Glove2024");
        // The date starts "yyyy-MM": characters 0-3 give the year and 5-6 the month, so month is
        // 1-based, unlike Calendar's months.
        String date = inspection("1001").getString("date");
        year = Integer.parseInt(date.substring(0, 4));
        month = Integer.parseInt(date.substring(5, 7));
    }

    /** Ann's first inspection of the store in the stand-in's data. */
    JSONObject inspection(String storeNumber) throws Exception {
        // Scans the whole list and returns the first record of fcId 101 for that store; org.json
        // hands back the contained object itself, so a put on it changes the server's data.
        for (int i = 0; i < server.data.getJSONArray("inspectionCalendar").length(); i++) {
            JSONObject inspection = server.data.getJSONArray("inspectionCalendar").getJSONObject(i);
            if (inspection.getInt("fcId") == 101 && inspection.getString("storeNumber").equals(storeNumber))
                return inspection;
        }
        // Null when there is no match, and callers that read a field from it will then throw.
        return null;
    }

    /** The home screen on its Calendar row, showing the 8th of the seed's month. */
    void openCalendar() throws Exception {
        // setup() runs the activity through create, start and resume, so the fragment exists by
        // the next line.
        controller = Robolectric.buildActivity(WhiteGloveActivity.class, new Intent().putExtra("pos", 2)).setup();
        home = controller.get();
        calendar = home.calendarFragment;
        // Lets the first load finish before the date is changed.
        waitForTasks();
        pickDate(year, month, 8);
    }

    /** Picks a date through the header's date picker, and waits for a month it loads. */
    void pickDate(int year, int month, int day) throws Exception {
        home.findViewById(R.id.view_headerDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0, hence month - 1.
        picker.updateDate(year, month - 1, day);
        press(picker, DialogInterface.BUTTON_POSITIVE);
        waitForTasks();
    }

    /** Presses a dialog's button; the dialog hands the press on through the main looper. */
    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // The button's handler is posted to the main looper; idling it makes the press take effect
        // before press returns.
        ShadowLooper.idleMainLooper();
    }

    /** The list view's rows, after its button is tapped. */
    ListView listView() {
        // Tapping the list button on every call keeps the view in list mode even if a test
        // switched it.
        home.findViewById(R.id.btnList).performClick();
        return home.findViewById(R.id.view_list);
    }

    /** The month grid's cell of a day of the month shown. */
    static View cell(GridView grid, int day) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            String cell = (String) grid.getAdapter().getItem(i);
            // Grid items are strings starting "day-"; for day 2 the prefix "2-" cannot match
            // "12-…", and "-GREY-" marks days of adjacent months.
            if (cell.startsWith(day + "-") && !cell.contains("-GREY-"))
                return grid.getAdapter().getView(i, null, grid);
        }
        // Fails the test when the shown month has no such day.
        throw new AssertionError("no cell for " + day);
    }
}
