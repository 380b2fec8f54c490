/*
 * Checks e-mailing logs from the report's menu. The log screen is answered in-test, the fake
 * server's outbox receives the mail, and a toast confirms it. It also covers a report type the
 * report screen refuses. Finally the signature-log screen is built alone to check the month it
 * returns.
 */
package com.bridabex.whiteglove.timesheets;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.ui.SendSignatureLogActivity;
import com.bridabex.whiteglove.ui.SendTimeSheetLogActivity;
import com.bridabex.whiteglove.ui.TimesheetWhosWorkingActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** E-mailing a timesheet log or a signature log: the server sends it, the app confirms. */
@RunWith(RobolectricTestRunner.class)
public class SendLogTest extends TimesheetTestBase {

    @Test
    public void emailTheTimesheetLog() throws Exception {
        track(101, day(0), "08:00", "12:00", 1, "Office Work", "");
        TimesheetWhosWorkingActivity screen = timeReports(home());

        shadowOf(screen).clickMenuItem(R.id.action_email);
        answer(screen, SendTimeSheetLogActivity.class, log -> {
            // The daily timesheet log is the type chosen before any change.
            assertEquals("Daily Time Sheet Log", ((android.widget.Button) log.findViewById(R.id.btnReportType)).getText().toString());
            press(log, "Send");
        });
        // String.valueOf turns a missing toast into "null", so the wait's check cannot throw
        // before a toast appears.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Timesheet report log sent to"));

        assertEquals("Timesheet report log sent to: ann.field@example.com", ShadowToast.getTextOfLatestToast());
        // The newest mail is the last in the outbox.
        JSONObject mail = outbox().getJSONObject(outbox().length() - 1);
        assertEquals("ann.field@example.com", mail.getString("to"));
        assertEquals("Daily Time Sheet Log for Ann Field", mail.getString("subject"));
        assertTrue(mail.getString("body").contains("Office Work"));
    }

    @Test
    public void emailTheSignatureLog() throws Exception {
        TimesheetWhosWorkingActivity screen = timeReports(home());
        shadowOf(screen).clickMenuItem(R.id.action_email);
        answer(screen, SendTimeSheetLogActivity.class, log -> {
            log.findViewById(R.id.btnReportType).performClick();
            choose(dialog("Select Report Type"), "Signature Log");
            // The signature log swaps the date fields for its own month field.
            assertEquals(View.GONE, log.findViewById(R.id.timesheet_dates_layout).getVisibility());
            assertEquals(View.VISIBLE, log.findViewById(R.id.timesheet_sig_layout).getVisibility());
            press(log, "Send");
        });
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Signature log sent to"));

        assertEquals("Signature log sent to: ann.field@example.com", ShadowToast.getTextOfLatestToast());
        Calendar now = Calendar.getInstance();
        // The subject holds the month as two digits, one-based, e.g. zero-based 2 becomes "03",
        // then the year.
        assertEquals(String.format("Signature Log %02d/%d", now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR)),
                outbox().getJSONObject(outbox().length() - 1).getString("subject"));
    }

    @Test
    public void anUnknownTypeIsRefused() throws Exception {
        TimesheetWhosWorkingActivity screen = timeReports(home());
        shadowOf(screen).clickMenuItem(R.id.action_email);
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        // Feeds back a result as if the log screen had returned it, with a timeSheetType value the
        // report screen doesn't handle.
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, new Intent()
                .putExtra("timeSheetType", "Monthly Time Sheet Log").putExtra("periodStart", "Jan 01 2026")
                .putExtra("periodEnd", "Jan 31 2026").putExtra("sigDate", "Jan 01 2026"));
        // Idles the looper so work posted on receiving the result runs before the toast is read.
        ShadowLooper.idleMainLooper();
        assertEquals("Invalid type for report", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSignatureLogScreenReturnsThePickedMonth() {
        SendSignatureLogActivity log = Robolectric.buildActivity(SendSignatureLogActivity.class).setup().get();
        log.findViewById(R.id.btnSelectSigLogMonth).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month index 2 is zero-based: it shows as "Mar" and is returned below as month 3.
        picker.updateDate(2025, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Mar-2025", ((android.widget.Button) log.findViewById(R.id.btnSelectSigLogMonth)).getText().toString());

        // Send sets the result, which is read from the shadow without the screen being started for
        // a result.
        press(log, "Send");
        Intent result = shadowOf(log).getResultIntent();
        assertEquals(3, result.getIntExtra("month", -1));
        assertEquals(2025, result.getIntExtra("year", -1));
    }
}
