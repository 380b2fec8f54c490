/*
 * Drives the Eval screen's AUV tab under Robolectric against the test server's data. It checks the
 * table rows, the key-initiative header that expands, and the e-mailing of the KPI report and of
 * an evaluation checklist. Each test opens restaurant 1001's evaluation, acts through views or a
 * task, and waits for the background tasks. It then asserts on the latest toast, on the latest
 * alert dialog, or on what the server recorded in sentEmails. Both sending paths are also run a
 * second time in a way that fails, and the server's reason must then appear in an alert dialog.
 */
package com.bridabex.whiteglove.eval;

import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.bl.tasks.SendChecklistTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The AUV tab's table and its KPI report, and the e-mailed evaluation checklist. */
@RunWith(RobolectricTestRunner.class)
public class KpiTest extends EvalTestBase {

    @Test
    public void auvTableWithItsKeyInitiatives() throws Exception {
        openEval("1001");
        eval.rootView.findViewById(R.id.btnTabAuv).performClick();
        // The tab's data loads in a background task, so the adapter is read only after the tasks
        // finish; before that the table would not yet hold its rows.
        waitForTasks();
        ListView table = (ListView) eval.rootView.findViewById(R.id.view_auv_list);
        // Two yearly rows, then six blocks of two months, one row per year.
        assertEquals(14, table.getAdapter().getCount());
        View first = table.getAdapter().getView(0, null, table);
        assertEquals("$262,700", text(first, R.id.view_month1Vol_txt));
        // The expected year is read from the fixture's first auvData entry rather than written
        // out, so the check follows whatever year the server data holds.
        assertEquals(String.valueOf(server.data.getJSONArray("auvData").getJSONObject(0).getInt("year")),
                text(table.getAdapter().getView(1, null, table), R.id.view_Year_txt));
        assertEquals("January", text(table.getAdapter().getView(2, null, table), R.id.view_month1_txt));

        TextView header = first.findViewById(R.id.txtKPIHeader);
        // Index 1 of keyInitiatives is the entry the header must name. Its month is zero-padded by
        // %02d, so month 3 of year Y gives "03/Y".
        JSONObject latest = server.data.getJSONArray("keyInitiatives").getJSONObject(1);
        assertEquals(String.format(" + Monthly Key Initiative Detail - %02d/%d", latest.getInt("month"), latest.getInt("year")),
                header.getText().toString());
        // Tapping the header expands the detail layout of the same row view, which must then be
        // visible and hold two child rows.
        header.performClick();
        LinearLayout details = first.findViewById(R.id.kpi_content_layout);
        assertEquals(View.VISIBLE, details.getVisibility());
        assertEquals(2, details.getChildCount());
    }

    @Test
    public void kpiReportIsSentOrTheServersReasonShown() throws Exception {
        openEval("1001");
        eval.rootView.findViewById(R.id.btnTabAuv).performClick();
        waitForTasks();
        send();
        assertEquals("KPI report sent to: ann.field@example.com", ShadowToast.getTextOfLatestToast());
        // The test server records each sent message, so the first entry of sentEmails gives the
        // subject the app asked for.
        assertEquals("KPI report", server.data.getJSONArray("sentEmails").getJSONObject(0).getString("subject"));

        // Every store's fcId is changed to 102 in the fixture before the second send, which must
        // then fail with the server's message in an alert.
        JSONArray stores = server.data.getJSONArray("stores");
        for (int i = 0; i < stores.length(); i++)
            stores.getJSONObject(i).put("fcId", 102);
        send();
        assertEquals("There are no restaurants to report on.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void checklistIsEmailedOrTheServersReasonShown() throws Exception {
        openEval("1001");
        // The checklist task is run directly, not through a view. It is given the key of the first
        // evaluation criterion, and the subject built from it is checked below.
        new SendChecklistTask(home, server.data.getJSONArray("evalCriteria").getJSONObject(0).getString("key")).execute();
        waitForTasks();
        assertEquals("Checklist sent to: ann.field@example.com", ShadowToast.getTextOfLatestToast());
        assertEquals("Evaluation checklist: Holiday menu check",
                server.data.getJSONArray("sentEmails").getJSONObject(0).getString("subject"));

        // A key the fixture does not hold gives an error that names that key.
        new SendChecklistTask(home, "SC-1999-01").execute();
        waitForTasks();
        assertEquals("No checklist was found for SC-1999-01.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * Taps Send KPI, accepts the confirmation through its positive button, and waits for the
     * background tasks, so the toast or error dialog is in place when the caller asserts.
     */
    void send() throws Exception {
        eval.rootView.findViewById(R.id.btnSendKpi).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForTasks();
    }
}
