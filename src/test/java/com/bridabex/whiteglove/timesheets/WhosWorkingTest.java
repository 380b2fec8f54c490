package com.bridabex.whiteglove.timesheets;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.ui.TimesheetWhosWorkingActivity;
import com.bridabex.whiteglove.ui.WhosWorkingActivity;
import com.bridabex.whiteglove.ui.WhosWorkingDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A supervisor's who's working lists, a BC's details and timesheet, and the BC picker. */
@RunWith(RobolectricTestRunner.class)
public class WhosWorkingTest extends TimesheetTestBase {

    @Before
    public void supervisorAndTeam() throws Exception {
        signIn("sam.super@example.com", "Super2024");
        track(101, day(0), "07:00", "07:30", 3, "Travel", "");
        track(101, day(0), "08:00", "", 2, "Restaurant Visit", "1001");
        track(103, day(0), "08:00", "09:00", 1, "Office Work", "");
        server.data.put("fcLocations", new JSONArray().put(new JSONObject()
                .put("fieldConsultantId", 101).put("latitude", 41.8850).put("longitude", -87.6330)
                .put("deviceSerialNumber", "Pixel 8").put("timeZone", zone(day(0))).put("timeZoneAbbrev", "CST")
                .put("accuracy", 12.0).put("locationTime", utc(day(0), "09:00"))));
    }

    @Test
    public void whosWorkingAndABcsTimesheet() throws Exception {
        WhosWorkingActivity whos = openWhosWorking();
        ListView loggedIn = whos.findViewById(R.id.view_whos_working_logged_in_list);
        assertEquals(1, loggedIn.getAdapter().getCount());
        assertEquals(2, ((ListView) whos.findViewById(R.id.view_whos_working_all_list)).getAdapter().getCount());
        View ann = rows(loggedIn).get(0);
        assertEquals("Ann Field", text(ann, R.id.view_name_txt));
        assertEquals("Restaurant Visit #1001", text(ann, R.id.view_task_txt));

        ann.findViewById(R.id.view_row).performClick();
        Intent intent = shadowOf(whos).getNextStartedActivity();
        WhosWorkingDetailActivity detail = Robolectric.buildActivity(WhosWorkingDetailActivity.class, intent).setup().get();
        assertEquals("Ann Field", ((TextView) detail.findViewById(R.id.txtName)).getText().toString());
        assertEquals("Chicago", ((TextView) detail.findViewById(R.id.txtCity)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.txtProximity)).getText().toString().endsWith(" miles"));

        press(detail, "View Timesheet");
        TimesheetWhosWorkingActivity sheet = open(shadowOf(detail).getNextStartedActivity());
        List<View> rows = dayRows(sheet);
        assertEquals("07:00 - 07:30", text(rows.get(0), R.id.view_time_txt));
        assertEquals("Restaurant Visit 1001", text(rows.get(1), R.id.view_task_txt));
        // A supervisor reads a BC's timesheet but does not change it.
        assertEquals(View.GONE, rows.get(1).findViewById(R.id.btnManualAdd).getVisibility());
    }

    @Test
    public void pickABcForTheReport() throws Exception {
        TimesheetWhosWorkingActivity sheet = open(new Intent().putExtra("fcId", 101));
        sheet.findViewById(R.id.btnBCText).performClick();
        android.app.AlertDialog picker = dialog("Select BC");
        assertEquals("Myself", picker.getListView().getItemAtPosition(0).toString());
        choose(picker, "Cat Trial");
        waitFor(() -> !busy() && text(dayRows(sheet).get(0), R.id.view_task_txt).equals("Office Work"));

        assertEquals("Cat Trial", ((TextView) sheet.findViewById(R.id.btnBCText)).getText().toString());
        assertEquals("08:00 - 09:00", text(dayRows(sheet).get(0), R.id.view_time_txt));
    }

    @Test
    public void emailTheTeamsLog() throws Exception {
        TimesheetWhosWorkingActivity sheet = open(new Intent().putExtra("fcId", 101));
        shadowOf(sheet).clickMenuItem(R.id.action_email);
        answer(sheet, com.bridabex.whiteglove.ui.SendTimeSheetLogActivity.class, log -> {
            assertEquals("Ann Field", ((TextView) log.findViewById(R.id.btnBCText)).getText().toString());
            log.findViewById(R.id.btnBCText).performClick();
            choose(dialog("Select BC"), "Team");
            press(log, "Send");
        });
        waitFor(() -> String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()).startsWith("Timesheet report log sent to"));
        JSONObject mail = server.data.getJSONArray("outbox").getJSONObject(0);
        assertEquals("sam.super@example.com", mail.getString("to"));
        assertEquals("Daily Time Sheet Log for Team", mail.getString("subject"));
        assertTrue(mail.getString("body").contains("Cat Trial"));
    }

    /** The time clock's "Who's Working" button, shown to supervisors. */
    WhosWorkingActivity openWhosWorking() throws Exception {
        android.app.Activity home = home();
        assertEquals(View.VISIBLE, home.findViewById(R.id.btnWhosWorking).getVisibility());
        home.findViewById(R.id.btnWhosWorking).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        WhosWorkingActivity whos = Robolectric.buildActivity(WhosWorkingActivity.class, intent).setup().get();
        waitFor(() -> !busy() && ((ListView) whos.findViewById(R.id.view_whos_working_all_list)).getAdapter() != null);
        return whos;
    }
}
