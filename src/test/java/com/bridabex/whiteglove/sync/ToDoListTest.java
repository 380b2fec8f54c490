package com.bridabex.whiteglove.sync;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.eval.EvalTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An evaluation row's To-Do button: the month's list looked up through Retrofit
 * (WhiteGloveServiceClient, ContextInterceptor sending the session), then the file downloaded and
 * opened (TodoCallback -> ReportTask); a month without one says so.
 */
@RunWith(RobolectricTestRunner.class)
public class ToDoListTest extends EvalTestBase {

    @Test
    public void toDoButtonDownloadsTheMonthsListAndOpensIt() throws Exception {
        // Retrofit hands its answers to the main thread only on a device's VM, which it tells by
        // name: while Retrofit picks its platform the host is named as a device's VM.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        openEval("1001");
        ListView history = history();
        waitFor(() -> history.getAdapter() != null && history.getAdapter().getCount() > 0);

        // The month of the evaluation before the newest has no To-Do list at the stand-in.
        history.getAdapter().getView(1, null, history).findViewById(R.id.btnToDo).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("There is no To-Do list available for this month.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // The newest evaluation's month has one.
        String fileName = server.data.getJSONArray("toDoLists").getJSONObject(0).getString("fileName");
        history.getAdapter().getView(0, null, history).findViewById(R.id.btnToDo).performClick();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        Uri uri = view.getData();
        assertTrue(uri.getPath().endsWith(fileName.substring(fileName.lastIndexOf('\\') + 1)));
        File file = new File(app.getExternalFilesDir(null), uri.getPath().substring("/external_files/".length()));
        assertEquals(server.data.getJSONObject("documents").getString("Reports\\" + fileName),
                new String(Files.readAllBytes(file.toPath()), "UTF-8"));

        // A list found without a file name says there is none, as a failed lookup does.
        server.data.getJSONArray("toDoLists").getJSONObject(0).put("fileName", "");
        history.getAdapter().getView(0, null, history).findViewById(R.id.btnToDo).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("There is no To-Do list available for this month.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
