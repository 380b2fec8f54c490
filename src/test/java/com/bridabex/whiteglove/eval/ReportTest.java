/*
 * Opens evaluation reports from the Eval screen's history rows and checks how they reach a viewer.
 * A row with one report starts the viewer at once, and a row with several first offers a chooser.
 * The opened file lies under the app's external files and is reached through a FileProvider URI.
 * waitForViewer waits for the started view intent, and read maps its content URI back to that file
 * so its text can be compared with the server's document. The failures are checked as well: a 404
 * from the server, no viewer installed, unmounted storage, and a restaurant that has no report.
 */
package com.bridabex.whiteglove.eval;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;

import com.bridabex.whiteglove.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An evaluation's report: downloaded, kept encrypted, opened through the FileProvider (ReportTask, EncryptionTask). */
@RunWith(RobolectricTestRunner.class)
public class ReportTest extends EvalTestBase {

    @Test
    public void oneReportOpensInAPdfViewer() throws Exception {
        openEval("1001");
        row(0).findViewById(R.id.btnReport).performClick();
        waitForViewer();

        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        Uri uri = view.getData();
        assertEquals("com.bridabex.whiteglove.my.package.name.provider", uri.getAuthority());
        // report(5001, 0) gives the server's path of the report, and only the part after its last
        // backslash is kept. The saved name is the inspection id, an underscore, then that part,
        // so report name N of inspection 5001 becomes "5001_N".
        String report = report(5001, 0);
        assertTrue(uri.getPath().endsWith("/InspectionReports/5001_" + report.substring(report.lastIndexOf('\\') + 1)));
        // The bytes read from the opened file must equal the server's document, so the viewer is
        // handed the plain content.
        assertEquals(server.data.getJSONObject("documents").getString(report), read(uri));
    }

    @Test
    public void severalReportsAreChosenFromAndTheEncryptedCopyIsReused() throws Exception {
        openEval("1001");
        row(1).findViewById(R.id.btnReport).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, chooser.getListView().getAdapter().getCount());
        assertEquals("Photo Log", chooser.getListView().getAdapter().getItem(1).toString());
        // Position 1 picks the second entry, the Photo Log, and its type makes the viewer intent
        // ask for a spreadsheet rather than a pdf.
        chooser.getListView().performItemClick(null, 1, 1);
        waitForViewer();
        assertEquals("application/vnd.ms-excel", shadowOf(home).getNextStartedActivity().getType());

        // The server no longer has it: the copy kept encrypted on the device opens.
        String photoLog = (String) server.data.getJSONObject("documents").remove(report(5002, 1));
        row(1).findViewById(R.id.btnReport).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        waitForViewer();
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(photoLog, read(view.getData()));
    }

    @Test
    public void reportMissingOnTheServerShowsTheError() throws Exception {
        openEval("1001");
        row(2).findViewById(R.id.btnReport).performClick();
        // ReportTask shows its progress only as it goes: the error dialog is waited for.
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals("There was an error on the server.\nSupport Info: Error code 404",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void withoutViewerStorageOrReportTheUserIsTold() throws Exception {
        openEval("1001");
        // checkActivities(true) makes Robolectric refuse to start an activity that nothing
        // handles, so the view intent fails and the app shows its no-viewer toast.
        shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(true);
        row(0).findViewById(R.id.btnReport).performClick();
        // That toast is shown from the task as it runs, so it is waited for rather than read right
        // after the click.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("You do not have a pdf viewer installed.", ShadowToast.getTextOfLatestToast());

        // With storage unmounted, the toast is already there right after the click, so it is read
        // without waiting.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        row(0).findViewById(R.id.btnReport).performClick();
        assertEquals("You need to have a primary external storage to download a report", ShadowToast.getTextOfLatestToast());
        // Storage is mounted again so that the last case gets past the storage check and reaches
        // its own message.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        // Switching the current store to 1002 and reloading gives a first row whose evaluation has
        // no report.
        app.setSecondaryAccount(store("1002"));
        eval.showCurrentStore(null);
        waitForTasks();
        row(0).findViewById(R.id.btnReport).performClick();
        assertEquals("No report available for this evaluation", ShadowToast.getTextOfLatestToast());
    }

    /** ReportTask shows no progress dialog: the viewer's start is waited for, then the tasks. */
    void waitForViewer() throws InterruptedException {
        // peekNextStartedActivity leaves the intent queued, so the test can still take it with
        // getNextStartedActivity.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        waitForTasks();
    }

    /** The report a FileProvider URI of the app's external files gives. */
    String read(Uri uri) throws Exception {
        // Strips the "/external_files/" prefix of the URI path and resolves the rest under
        // getExternalFilesDir(null). For example, a path
        // "/external_files/InspectionReports/5001_x" reads InspectionReports/5001_x from there.
        File file = new File(app.getExternalFilesDir(null), uri.getPath().substring("/external_files/".length()));
        // The file is decoded as UTF-8 so it compares with the string that the server's JSON
        // holds.
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }
}
