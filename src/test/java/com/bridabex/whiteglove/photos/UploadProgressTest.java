/*
 * Tests the screen that lists photo uploads. queue writes a small photo, stores its upload row and
 * returns a path||storeNumber key. The app's pending list of those keys feeds the screen: the
 * first entry is shown as the upload under way and the rest as the waiting list. Progress arrives
 * by local broadcast, and removing a waiting entry drops it from both the pending list and the
 * database. With nothing pending, the screen shows when the next retry is due.
 */
package com.bridabex.whiteglove.photos;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.database.PhotoUploadStore;
import com.bridabex.whiteglove.logic.StoreImage;
import com.bridabex.whiteglove.logic.UploadScheduler;
import com.bridabex.whiteglove.ui.UploadProgressDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The upload queue screen: the upload under way, the ones waiting, removing one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadProgressTest extends PhotosTestBase {

    String queue(String name, String storeNumber) throws Exception {
        File photo = write(new File(app.getExternalFilesDir(null), name), jpeg(40, 30, Color.GREEN));
        PhotoUploadStore store = new PhotoUploadStore(app);
        store.open();
        // Stores a store-role upload row that carries the file's path and the given store number.
        store.insertPhotoUpload(new UploadScheduler(-1L, 0, photo.getAbsolutePath(), 1, storeNumber, "", "", "", "",
                -1, -1, -1, 0, StoreImage.ROLE_STORE, 0, -1, false, false, false, "", false, false, false,
                -1, "", -1, false, -1, "", -1));
        // The key joins path and store number with "||", the form the entries of the pending list
        // take.
        return photo.getAbsolutePath() + "||" + storeNumber;
    }

    @Test
    public void queueScreenShowsTheUploadUnderWayAndRemovesAWaitingOne() throws Exception {
        // The same list instance goes to the app, so removals made by the screen show in
        // uploads.size(); it starts with three keys.
        List<String> uploads = Collections.synchronizedList(new ArrayList<>(Arrays.asList(
                queue("whiteglove_a", "1001"), queue("whiteglove_b", "1002"), queue("whiteglove_c", "2001"))));
        app.setPendingUploads(uploads);
        UploadProgressDetailsActivity screen = Robolectric.buildActivity(UploadProgressDetailsActivity.class).setup().get();

        // The first key, for 1001, is the upload under way and is not part of the waiting list.
        assertEquals("Uploading photo for restaurant 1001", ((TextView) screen.findViewById(R.id.upload_status_text)).getText().toString());
        ListView waiting = (ListView) screen.findViewById(R.id.upload_queue_list);
        assertEquals(2, waiting.getAdapter().getCount());
        View first = waiting.getAdapter().getView(0, null, waiting);
        assertEquals("Photo for restaurant 1002", ((TextView) first.findViewById(R.id.text_row)).getText().toString());

        // The screen listens for ACTION_UPLOAD_PROGRESS_DETAILS with the default category; a
        // "progress" status with a percentage moves its bar.
        Intent progress = new Intent(UploadProgressDetailsActivity.ACTION_UPLOAD_PROGRESS_DETAILS)
                .addCategory(Intent.CATEGORY_DEFAULT).putExtra("status", "progress").putExtra("progress", 40);
        LocalBroadcastManager.getInstance(app).sendBroadcast(progress);
        // LocalBroadcastManager delivers through the main looper, so the looper is idled before
        // the bar is read.
        ShadowLooper.idleMainLooper();
        assertEquals(40, ((ProgressBar) screen.findViewById(R.id.upload_current_progress)).getProgress());

        // Removing the first waiting row, 1002, takes the pending list from 3 to 2, the waiting
        // list from 2 to 1 and the database from three rows to two. 1001 and 2001 remain, in that
        // order.
        first.findViewById(R.id.btnRemove).performClick();
        assertEquals(2, uploads.size());
        assertEquals(1, waiting.getAdapter().getCount());
        PhotoUploadStore store = new PhotoUploadStore(app);
        store.open();
        assertEquals(2, store.count());
        assertEquals("1001", store.getAll(false).get(0).storeNumber);
        assertEquals("2001", store.getAll(false).get(1).storeNumber);
    }

    @Test
    public void withNothingQueuedItSaysWhenPendingUploadsAreRetried() throws Exception {
        // With the pending flag set and no keys queued, the status text is built from the stored
        // retry time.
        prefs.setUploadsPending(true);
        prefs.setUploadsAlarmTime("03:15 PM");
        UploadProgressDetailsActivity screen = Robolectric.buildActivity(UploadProgressDetailsActivity.class).setup().get();

        assertEquals("Uploads are pending. Next attempt at 03:15 PM.", ((TextView) screen.findViewById(R.id.upload_status_text)).getText().toString());
        assertEquals(0, ((ListView) screen.findViewById(R.id.upload_queue_list)).getAdapter().getCount());
    }
}
