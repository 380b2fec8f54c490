/*
 * Drives the manual-change flow end to end on Robolectric. A seeded track fills the day report,
 * and a click on the footer or on a row starts the change screen. The test fills that screen in
 * and signs through the signature screen. It then checks both the refreshed rows and what the fake
 * server holds in server.data. theScreensChecks and theServersRefusalIsShown instead build the
 * change screen directly with its entry placed on app. The helpers at the end build entries in the
 * form the report hands over, work the time pickers and read field errors.
 */
package com.bridabex.whiteglove.timesheets;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.logic.Activity2;
import com.bridabex.whiteglove.ui.TimeSheetManualChangeActivity;
import com.bridabex.whiteglove.ui.TimeSheetManualSignatureViewActivity;
import com.bridabex.whiteglove.ui.TimesheetWhosWorkingActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Manual entries: added from the day's footer, edited or deleted from an entry's dialog, each
 * signed and sent with the signature to the server, and the screen's checks before that.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ManualEntryTest extends TimesheetTestBase {

    @Test
    public void addAnEntry() throws Exception {
        // The existing 08:00–09:00 entry makes the day's list non-empty, so its row with the add
        // button exists to be clicked.
        track(101, day(0), "08:00", "09:00", 1, "Office Work", "");
        TimesheetWhosWorkingActivity screen = timeReports(home());

        dayRows(screen).get(0).findViewById(R.id.btnManualAdd).performClick();
        // Works the change screen that the add button started; the block ends only once that
        // screen is finishing, so the report's reload below can see the saved entry.
        answer(screen, TimeSheetManualChangeActivity.class, change -> {
            press(change, "Select Activity");
            choose(dialog("Select Activity"), "Travel");
            pickTime(change, R.id.btnStartTime, 13, 0);
            pickTime(change, R.id.btnEndTime, 14, 30);
            type(change, R.id.notesText, "Forgot to clock the drive");
            press(change, "Sign");
            answer(change, TimeSheetManualSignatureViewActivity.class, TimesheetTestBase::sign);
            waitFor(change::isFinishing);
        });
        // Two rows means the original plus the new entry; waiting for busy to clear keeps rows
        // from being read mid-reload.
        waitFor(() -> !busy() && dayRows(screen).size() == 2);

        // The 13:00 entry is expected after the 08:00 one, so it is row 1.
        View added = dayRows(screen).get(1);
        assertEquals("13:00 - 14:30", text(added, R.id.view_time_txt));
        assertEquals("Travel", text(added, R.id.view_task_txt));
        JSONObject track = last(server.data.getJSONArray("timeTracks"));
        // 3 is the activityId that the seeded Travel tracks in these tests also carry.
        assertEquals(3, track.getInt("activityId"));
        assertTrue(track.getBoolean("manualEntry"));
        JSONObject change = last(server.data.getJSONArray("timeTrackChanges"));
        assertEquals("Forgot to clock the drive", change.getJSONObject("change").getString("changeNotes"));
        // The signature goes to the server base64-encoded next to the change; only its opening
        // characters are checked.
        assertTrue(change.getString("signatureBase64").startsWith("iVBORw0KGgo"));
    }

    @Test
    public void editAndDeleteAnEntry() throws Exception {
        track(101, day(0), "08:00", "09:00", 1, "Office Work", "");
        track(101, day(0), "10:00", "11:00", 3, "Travel", "");
        TimesheetWhosWorkingActivity screen = timeReports(home());

        // The row's edit area opens a dialog with edit and delete buttons, taken here as the
        // latest dialog shown.
        dayRows(screen).get(0).findViewById(R.id.view_manual_edit_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnEditEntry).performClick();
        answer(screen, TimeSheetManualChangeActivity.class, change -> {
            pickTime(change, R.id.btnEndTime, 9, 30);
            type(change, R.id.notesText, "Stayed longer");
            press(change, "Sign");
            answer(change, TimeSheetManualSignatureViewActivity.class, TimesheetTestBase::sign);
            waitFor(change::isFinishing);
        });
        // The wait compares the row's time text rather than the count, because an edit leaves the
        // day at two rows.
        waitFor(() -> !busy() && text(dayRows(screen).get(0), R.id.view_time_txt).equals("08:00 - 09:30"));
        assertEquals("08:00 - 09:30", text(dayRows(screen).get(0), R.id.view_time_txt));

        // Row 1 is still the 10:00 Travel entry, since the edit only moved row 0's end to 09:30.
        dayRows(screen).get(1).findViewById(R.id.view_manual_edit_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDeleteEntry).performClick();
        answer(screen, TimeSheetManualChangeActivity.class, change -> {
            // In delete mode the add/edit fields are hidden, leaving only notes and signing.
            assertEquals(View.GONE, change.findViewById(R.id.viewAddEdit).getVisibility());
            type(change, R.id.notesText, "Never went");
            press(change, "Sign");
            answer(change, TimeSheetManualSignatureViewActivity.class, TimesheetTestBase::sign);
            waitFor(change::isFinishing);
        });
        waitFor(() -> !busy() && dayRows(screen).size() == 1);
        assertEquals(1, dayRows(screen).size());
        // Index 1 is the second seeded track, the Travel entry. It stays in timeTracks and is
        // marked DELETED rather than removed from the array.
        assertEquals("DELETED", server.data.getJSONArray("timeTracks").getJSONObject(1).getString("eventType"));
    }

    @Test
    public void theScreensChecks() throws Exception {
        // An empty name gives activity id -1 in entry(), so the screen starts with no activity
        // chosen; timeTrackId -1 as for a new entry.
        TimeSheetManualChangeActivity change = open("add", entry(-1, "", "08:00", "08:00"));
        app.setNearbyStores(activities());
        Calendar now = Calendar.getInstance();
        // Today is stored in month/day/year form using Calendar's zero-based month without adding
        // one.
        prefs.setTimeTrackActivitiesSelectionLastRefresh(now.get(Calendar.MONTH) + "/" + now.get(Calendar.DAY_OF_MONTH) + "/" + now.get(Calendar.YEAR));

        // Each Sign press below meets the first failing check in turn: activity, store number,
        // time order, mileage, then notes.
        press(change, "Sign");
        assertEquals("Please select an Activity", ShadowToast.getTextOfLatestToast());

        press(change, "Select Activity");
        choose(dialog("Select Activity"), "Restaurant Visit");
        assertEquals(View.VISIBLE, change.findViewById(R.id.storeText).getVisibility());
        press(change, "Sign");
        // Restaurant Visit needs a store number, and the refusal shows as the field's error rather
        // than as a toast.
        assertEquals("Please enter a valid Restaurant # for Restaurant Visit", error(change, R.id.storeText));

        type(change, R.id.storeText, "1001");
        pickTime(change, R.id.btnStartTime, 10, 0);
        // End 09:00 before start 10:00 trips the time order check; 11:00 below clears it.
        pickTime(change, R.id.btnEndTime, 9, 0);
        press(change, "Sign");
        assertEquals("Start time cannot be after end time", ShadowToast.getTextOfLatestToast());

        pickTime(change, R.id.btnEndTime, 11, 0);
        // -5 fails the positive-decimal rule; 12.5 then passes and the notes check is reached.
        type(change, R.id.mileageStartText, "-5");
        press(change, "Sign");
        assertEquals("Please enter a positive decimal number", error(change, R.id.mileageStartText));

        type(change, R.id.mileageStartText, "12.5");
        press(change, "Sign");
        assertEquals("Please enter notes for this manual change", error(change, R.id.notesText));

        // An entry of the day that the new times cross: the screen asks before signing.
        app.setStores(new ArrayList<>(Arrays.asList(entry(7, "Office Work", "10:30", "12:00"))));
        // With notes filled every field check passes. Only the overlap remains: the new
        // 10:00–11:00 crosses the 10:30–12:00 entry just set on app.
        type(change, R.id.notesText, "Visit");
        press(change, "Sign");
        AlertDialog overlap = dialog("Overlap");
        assertTrue(shadowOf(overlap).getMessage().toString().startsWith("Your new time overlaps with Office Work from "));
        // Accepting the overlap goes on to signing; the looper is idled so posted work runs before
        // the started activity is read.
        overlap.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(TimeSheetManualSignatureViewActivity.class.getName(),
                shadowOf(change).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void theServersRefusalIsShown() throws Exception {
        // The fake server holds no timeTrackId 999, so the save is refused and the server's
        // message is shown after the app's prefix.
        TimeSheetManualChangeActivity change = open("edit", entry(999, "Office Work", "08:00", "09:00"));
        type(change, R.id.notesText, "Fix");
        press(change, "Sign");
        answer(change, TimeSheetManualSignatureViewActivity.class, TimesheetTestBase::sign);
        AlertDialog error = dialog("Error");
        assertEquals("Server error while saving timesheet entry: Time track not found", shadowOf(error).getMessage().toString());
    }

    /**
     * Places the entry on app before setup() runs the screen's creation. type is the intent extra,
     * "add" or "edit" in these tests.
     */
    TimeSheetManualChangeActivity open(String type, Activity2 entry) {
        app.setCurrentStore(entry);
        return Robolectric.buildActivity(TimeSheetManualChangeActivity.class,
                new Intent(app, TimeSheetManualChangeActivity.class).putExtra("type", type)).setup().get();
    }

    /** An entry of today as the report hands it over (times in UTC, offset in minutes). */
    static Activity2 entry(long timeTrackId, String name, String from, String to) {
        // The times are passed both as given and converted by utc() for today. offset is the
        // zone's offset in minutes, e.g. -300 for a zone five hours behind UTC. A blank name gives
        // activity id -1, any other name gives 1.
        Calendar today = day(0);
        int offset = java.util.TimeZone.getDefault().getOffset(today.getTimeInMillis()) / 60000;
        return new Activity2(name.isEmpty() ? -1 : 1, name, from, to, 0L, 0L, 0L, timeTrackId,
                utc(today, from), utc(today, to), "", false, offset, Double.NaN, Double.NaN);
    }

    /**
     * The two activities offered by the picker in theScreensChecks.
     */
    static List<Activity2> activities() {
        List<Activity2> list = new ArrayList<>();
        list.add(new Activity2(1, "Office Work", 0, 0, 0, "FIELDCONSULTANT"));
        list.add(new Activity2(2, "Restaurant Visit", 1, 1, 0, "FIELDCONSULTANT"));
        return list;
    }

    /** Opens the button's time picker and sets the time. */
    static void pickTime(android.app.Activity screen, int button, int hour, int minute) {
        // The click must show a TimePickerDialog as the latest dialog, or the casts below fail.
        screen.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TimePickerDialog) dialog).updateTime(hour, minute);
        ((TimePickerDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Returns null when the field has no error, so a comparison against a message fails as an
     * assertion instead of throwing.
     */
    static String error(android.app.Activity screen, int id) {
        CharSequence error = ((EditText) screen.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * Throws on an empty array, since index length() - 1 is then -1.
     */
    static JSONObject last(JSONArray array) throws Exception {
        return array.getJSONObject(array.length() - 1);
    }
}
