/*
 * Checks the week's submit screen, reached from the week footer's button. Download writes the
 * week's PDF to external storage and hands it to a viewer through the file provider. Signing posts
 * the notes and week totals to the fake server. Download is refused when external storage is
 * missing.
 */
package com.bridabex.whiteglove.timesheets;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.ui.TimeSheetManualSignatureViewActivity;
import com.bridabex.whiteglove.ui.TimeSheetSubmitActivity;
import com.bridabex.whiteglove.ui.TimesheetWhosWorkingActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signing and submitting a week, and downloading the week's PDF first. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SubmitWeekTest extends TimesheetTestBase {

    @Test
    public void downloadSignAndSubmitTheWeek() throws Exception {
        // Storage must report mounted, or the download is refused as in the second test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 08:00–17:00 is 9 hours: 8:00 regular and 1:00 overtime, as the PDF and the server both
        // show.
        track(101, day(0), "08:00", "17:00", 1, "Office Work", "");
        TimeSheetSubmitActivity submit = submitScreen(timeReports(home()));

        // The week's report, downloaded and handed to a PDF viewer through the file provider.
        press(submit, "Download Report");
        // The viewer intent is sent once the download finishes, so the wait peeks without taking
        // it.
        waitFor(() -> shadowOf(submit).peekNextStartedActivity() != null);
        Intent view = shadowOf(submit).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("com.bridabex.whiteglove.my.package.name.provider", view.getData().getAuthority());
        File pdf = new File(app.getExternalFilesDir(null), "TimeReport.pdf");
        // ISO-8859-1 maps every byte to one char, so the PDF's binary parts read without decode
        // errors.
        String content = new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1");
        assertTrue(content.startsWith("%PDF"));
        assertTrue(content.contains("REG 8:00  OT 1:00"));

        type(submit, R.id.notesText, "All good");
        press(submit, "Sign");
        answer(submit, TimeSheetManualSignatureViewActivity.class, TimesheetTestBase::sign);
        // The screen finishes after the server accepts the signed week.
        waitFor(submit::isFinishing);

        assertEquals("Timesheet successfully submitted", ShadowToast.getTextOfLatestToast());
        JSONObject week = server.data.getJSONArray("submittedTimesheets").getJSONObject(0);
        assertEquals(101, week.getInt("fcId"));
        assertEquals("All good", week.getString("notes"));
        assertEquals("8:00", week.getString("totalReg"));
        assertEquals("1:00", week.getString("totalOt"));
    }

    @Test
    public void downloadNeedsExternalStorage() throws Exception {
        TimeSheetSubmitActivity submit = submitScreen(timeReports(home()));
        // Storage is removed after the submit screen is built, so only the download sees it
        // missing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        press(submit, "Download Report");
        assertEquals("You need to have a primary external storage to download a report", ShadowToast.getTextOfLatestToast());
    }

    /** The week's footer "Sign & Submit" button opens the submit screen for the week. */
    static TimeSheetSubmitActivity submitScreen(TimesheetWhosWorkingActivity screen) {
        screen.findViewById(R.id.btnWeek).performClick();
        List<View> week = weekRows(screen);
        // The week's last row is its total, which holds the submit button.
        week.get(week.size() - 1).findViewById(R.id.btnSumbit).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(TimeSheetSubmitActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(TimeSheetSubmitActivity.class, intent).setup().get();
    }
}
