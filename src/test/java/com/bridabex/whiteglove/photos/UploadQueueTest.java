/*
 * Follows queued photos and signatures from the upload queue to the test server. queuePhoto stores
 * an upload row and builds the ImageUploadService intent for it. run drives a service through
 * create and one start by hand, because Robolectric only records service starts. started collects
 * the service starts the code under test made, while queued and notification read the queue table
 * and the posted notifications. The tests cover a successful upload, a signature, no network, a
 * refusal, an ended session, the retry alarm and images shared into the app.
 */
package com.bridabex.whiteglove.photos;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;


import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.bl.applevelreceivers.PhotoUploadSyncReceiver;
import com.bridabex.whiteglove.bl.services.ImageUploadService;
import com.bridabex.whiteglove.bl.services.MultiImageUploadService;
import com.bridabex.whiteglove.bl.services.PendingPhotoUploadService;
import com.bridabex.whiteglove.bl.services.PhotoUploadSyncService;
import com.bridabex.whiteglove.bl.services.ServiceStopper;
import com.bridabex.whiteglove.core.DatabaseHelper;
import com.bridabex.whiteglove.core.ErrorReporter;
import com.bridabex.whiteglove.database.PhotoUploadStore;
import com.bridabex.whiteglove.logic.SessionManager;
import com.bridabex.whiteglove.logic.StoreImage;
import com.bridabex.whiteglove.logic.UploadScheduler;
import com.bridabex.whiteglove.ui.CriticalUploadFailureActivity;
import com.bridabex.whiteglove.ui.UploadProgressDetailsActivity;
import com.bridabex.whiteglove.ui.WhiteGloveActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The upload queue: photos and signatures sent to the server, offline, refused, retried. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadQueueTest extends PhotosTestBase {

    /** A queued photo of store 1001 (storeId given), as the Eval screen queues one. */
    Intent queuePhoto(File photo, int storeId, boolean defaultPhoto) {
        // Opens a fresh store on each call; the row carries the defaultPhoto flag as 1 or 0.
        PhotoUploadStore store = new PhotoUploadStore(app);
        store.open();
        long id = store.insertPhotoUpload(new UploadScheduler(-1L, 0, photo.getAbsolutePath(), storeId, "1001", "", "", "", "",
                -1, -1, -1, defaultPhoto ? 1 : 0, StoreImage.ROLE_STORE, 1, -1, false, false, false, "", false, false, false,
                -1, "", -1, false, -1, "", -1));
        // The intent repeats the row's path, store and flags and carries the new row's id, which
        // ties the run to that row; after a successful send the queue is empty.
        return new Intent(app, ImageUploadService.class).putExtra("id", id).putExtra("path", photo.getAbsolutePath())
                .putExtra("storeId", storeId).putExtra("storeNumber", "1001").putExtra("photoEditType", StoreImage.ROLE_STORE)
                .putExtra("defaultPhoto", defaultPhoto).putExtra("refreshPhotos", true);
    }

    static void run(Class<? extends android.app.Service> type, Intent intent) {
        // Runs onCreate and then onStartCommand, with flags 0 and start id 1, on the test thread.
        // Work the service hands to other threads still has to be waited for.
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    /**
     * Counts the rows of the queue table through a newly opened store.
     */
    int queued() {
        PhotoUploadStore store = new PhotoUploadStore(app);
        store.open();
        return store.count();
    }

    /** The services of a type started since the last look, waiting for the first. */
    List<Intent> started(Class<?> type, int count) throws Exception {
        // The list lives outside the predicate, so starts found across several polls add up.
        List<Intent> started = new ArrayList<>();
        waitFor(() -> {
            // Drains every recorded start. Starts of other service types are thrown away, and a
            // later call cannot see them.
            for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; )
                if (next.getComponent().getClassName().equals(type.getName()))
                    started.add(next);
            return started.size() >= count;
        });
        return started;
    }

    Notification notification(int id) {
        // Returns null when no notification with this id has been posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    @Test
    public void anOlderDatabaseWithoutTheQueueTableIsUpgradedAndQueues() throws Exception {
        // The database must not exist yet, so the version-9 file created next is the only one.
        File path = app.getDatabasePath("whiteGlove.db");
        assertFalse(path.exists());
        // An empty database at version 9, with no tables, is what the helper must upgrade.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.setVersion(9);
        old.close();

        // Opening through DatabaseHelper upgrades the database to version 18; the insert that
        // follows shows that the queue table now exists.
        assertEquals(18, DatabaseHelper.getInstance(app).getDatabase().getVersion());
        File photo = write(new File(app.getExternalFilesDir(null), "queued.jpg"), jpeg(64, 48, Color.BLUE));
        queuePhoto(photo, 1, false);
        assertEquals(1, queued());
    }

    @Test
    public void queuedPhotoGoesToTheServerAndShowsInTheStoresPhotos() throws Exception {
        byte[] bytes = jpeg(80, 60, Color.GREEN);
        File photo = write(new File(app.getExternalFilesDir(null), "whiteglove_a"), bytes);
        // Store 1001 has no photos yet, so the grid holds only the add-photo cell.
        WhiteGloveActivity home = openPhotoTab(store("1001"), 1);
        GridView grid = (GridView) home.findViewById(R.id.gridViewPhotos);

        // Queued as the default photo, which is why the Eval screen's store image changes.
        run(ImageUploadService.class, queuePhoto(photo, 1, true));
        // The Eval screen follows the upload's broadcast: the grid reloads with the new photo.
        waitFor(() -> grid.getAdapter().getCount() == 2);

        // A successful upload deletes both the local file and its queue row.
        assertFalse(photo.exists());
        assertEquals(0, queued());
        JSONObject saved = server.data.getJSONArray("storeImages").getJSONObject(0);
        // The description names the store and today's date in MM/dd/yyyy, formatted with the US
        // locale.
        assertEquals("store 1001 photo taken on: " + new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date()),
                saved.getString("description"));
        // The server received the exact bytes of the file.
        assertArrayEquals(bytes, Base64.getDecoder().decode(saved.getString("jpegBase64")));
        // The store's photos, as the grid loads them, now hold it; it became the default.
        List<StoreImage> photos = new StoreImage().loadStoreImages(app, "1001", null, new ErrorReporter());
        assertEquals(1, photos.size());
        assertEquals(photos.get(0).imageUrl, home.inspectionsFragment.store.imageUrl);
    }

    @Test
    public void queuedSignatureGoesDecryptedWithItsDetails() throws Exception {
        byte[] plain = jpeg(30, 20, Color.BLACK);
        File clear = write(new File(app.getCacheDir(), "sig.png"), plain);
        File signature = new File(app.getFilesDir(), "wgsig_1001_77_2_1");
        // The signature file on disk is encrypted by SessionManager, and the server must receive
        // it decrypted.
        new SessionManager(app).encryptFile(clear.getAbsolutePath(), signature.getAbsolutePath());

        // id -1L ties the run to no queue row; uploadType 2 and its sig extras send the file as a
        // signature rather than a photo.
        run(ImageUploadService.class, new Intent(app, ImageUploadService.class).putExtra("id", -1L)
                .putExtra("path", signature.getAbsolutePath()).putExtra("storeId", 1).putExtra("storeNumber", "1001")
                .putExtra("uploadType", 2).putExtra("sigTitle", "Manager").putExtra("sigFirstName", "Max")
                .putExtra("sigLastName", "Manager").putExtra("sigStartTime", "05/01/2024").putExtra("sigInspId", 77)
                .putExtra("sigGoLive", true));
        // Deletion of the encrypted file marks the end of the upload.
        waitFor(() -> !signature.exists());

        JSONObject sent = server.data.getJSONArray("signatures").getJSONObject(0);
        assertEquals("1001", sent.getString("storenumber"));
        // For uploadType 2 the server records signaturetype "1", and the ids and flags arrive as
        // strings.
        assertEquals("1", sent.getString("signaturetype"));
        assertEquals("77", sent.getString("inspectionid"));
        assertEquals("true", sent.getString("golive"));
        assertArrayEquals(plain, Base64.getDecoder().decode(sent.getString("imageBase64")));
        // No file with the _clear suffix is left beside the signature.
        assertFalse(new File(signature.getAbsolutePath() + "_clear").exists());
    }

    @Test
    public void offlineKeepsTheQueueAndRetriesInTenMinutes() throws Exception {
        // With no active network the service treats the device as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        File photo = write(new File(app.getExternalFilesDir(null), "whiteglove_a"), jpeg(80, 60, Color.GREEN));
        long before = System.currentTimeMillis();

        run(ImageUploadService.class, queuePhoto(photo, 1, false));
        // The pending flag signals that the upload has stopped for now.
        waitFor(() -> prefs.isUploadsPending());

        // Offline, both the file and its queue row are kept for the retry.
        assertTrue(photo.exists());
        assertEquals(1, queued());
        ShadowAlarmManager.ScheduledAlarm retry = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(PhotoUploadSyncReceiver.class.getName(), shadowOf(retry.operation).getSavedIntent().getComponent().getClassName());
        // The retry alarm targets PhotoUploadSyncReceiver at ten minutes, 600000 ms, after the run
        // began, with 5 s of slack for the run itself.
        assertTrue(Math.abs(retry.getTriggerAtMs() - before - 10 * 60 * 1000) < 5000);
        // Going offline also starts PendingPhotoUploadService.
        Intent pending = started(PendingPhotoUploadService.class, 1).get(0);

        // The pending service's notification leads to the upload queue.
        run(PendingPhotoUploadService.class, pending);
        // Its notification is posted under ServiceStopper.uploadRetryCount.
        Notification shown = notification(ServiceStopper.uploadRetryCount);
        assertEquals(UploadProgressDetailsActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aRefusedPhotoIsReportedAndListedAsFailed() throws Exception {
        File photo = write(new File(app.getExternalFilesDir(null), "whiteglove_a"), jpeg(80, 60, Color.GREEN));

        // Store id 999 is unknown to the server, so the server answers with an error message.
        run(ImageUploadService.class, queuePhoto(photo, 999, false));
        waitFor(() -> notification(ServiceStopper.uploadStatus) != null);

        // The recent-uploads entry quotes the server's message for store number 1001.
        assertEquals("Photo for #1001 failed. Service returned error message: Restaurant 999 not found.", app.getRecentUploads().get(0));
        // Unlike the offline case, a refusal deletes the local file.
        assertFalse(photo.exists());
        Notification failure = notification(ServiceStopper.uploadStatus);
        // The failure notification, under ServiceStopper.uploadStatus, carries the
        // upload_failure_message text and opens CriticalUploadFailureActivity.
        assertEquals(app.getString(R.string.upload_failure_message), shadowOf(failure).getContentText().toString());
        Intent open = shadowOf(failure.contentIntent).getSavedIntent();
        assertEquals(CriticalUploadFailureActivity.class.getName(), open.getComponent().getClassName());

        // Opening that activity with the notification's intent lists the same failure text.
        CriticalUploadFailureActivity failures = Robolectric.buildActivity(CriticalUploadFailureActivity.class, open).setup().get();
        ListView list = (ListView) failures.findViewById(R.id.upload_failure_list);
        assertEquals(app.getRecentUploads().get(0), ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.upload_failure_text)).getText().toString());
    }

    @Test
    public void anEndedSessionFailsTheUpload() throws Exception {
        // With sessions removed from the server, the app's session is no longer accepted.
        server.data.remove("sessions");
        File photo = write(new File(app.getExternalFilesDir(null), "whiteglove_a"), jpeg(80, 60, Color.GREEN));

        run(ImageUploadService.class, queuePhoto(photo, 1, false));
        waitFor(() -> app.getRecentUploads() != null && !app.getRecentUploads().isEmpty());

        assertEquals("Photo for #1001 failed with error: Credentials changed on server", app.getRecentUploads().get(0));
        // Nothing reached storeImages, and the server's message is kept as the session-expired
        // message.
        assertFalse(server.data.has("storeImages") && server.data.getJSONArray("storeImages").length() > 0);
        assertEquals("Credentials changed on server", prefs.getSessionExpiredMessage());
    }

    @Test
    public void theRetryAlarmSendsEveryQueuedUploadAgain() throws Exception {
        File a = write(new File(app.getExternalFilesDir(null), "whiteglove_a"), jpeg(80, 60, Color.GREEN));
        File b = write(new File(app.getExternalFilesDir(null), "whiteglove_b"), jpeg(80, 60, Color.BLUE));
        queuePhoto(a, 1, false);
        // b is queued second and as the default photo, so both order and flag can be checked after
        // the retry.
        queuePhoto(b, 1, true);
        prefs.setUploadsPending(true);

        // onReceive is called directly with an empty intent; it starts PhotoUploadSyncService,
        // which is then run here by hand.
        new PhotoUploadSyncReceiver().onReceive(app, new Intent());
        run(PhotoUploadSyncService.class, started(PhotoUploadSyncService.class, 1).get(0));
        // The sync service starts one ImageUploadService per queued row, in insertion order,
        // carries over each row's default flag and clears the pending flag.
        List<Intent> uploads = started(ImageUploadService.class, 2);

        assertFalse(prefs.isUploadsPending());
        assertEquals(a.getAbsolutePath(), uploads.get(0).getStringExtra("path"));
        assertEquals(b.getAbsolutePath(), uploads.get(1).getStringExtra("path"));
        assertTrue(uploads.get(1).getBooleanExtra("defaultPhoto", false));
    }

    @Test
    public void sharedImagesAreCopiedAndQueued() throws Exception {
        File a = write(new File(app.getCacheDir(), "shared_a.jpg"), jpeg(80, 60, Color.GREEN));
        File b = write(new File(app.getCacheDir(), "shared_b.jpg"), jpeg(60, 80, Color.BLUE));
        // The middle URI points at a file that does not exist, so only two of the three images end
        // up queued.
        ArrayList<Uri> shared = new ArrayList<>(Arrays.asList(Uri.fromFile(a), Uri.fromFile(new File("/missing.jpg")), Uri.fromFile(b)));

        run(MultiImageUploadService.class, new Intent(app, MultiImageUploadService.class)
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, shared).putExtra("storeId", 1).putExtra("storeNumber", "1001"));
        List<Intent> uploads = started(ImageUploadService.class, 2);

        assertEquals(2, queued());
        // The retry count stays 0.
        assertEquals(0, app.getRetryCount());
        for (Intent upload : uploads) {
            File copy = new File(upload.getStringExtra("path"));
            // Each upload works on a copy named whiteglove_ rather than on the shared file, tagged
            // with the store role and refreshPhotos.
            assertTrue(copy.getName().startsWith("whiteglove_") && copy.exists());
            assertEquals(StoreImage.ROLE_STORE, upload.getStringExtra("photoEditType"));
            assertTrue(upload.getBooleanExtra("refreshPhotos", false));
        }
        // The first copy is not empty.
        assertTrue(Files.size(new File(uploads.get(0).getStringExtra("path")).toPath()) > 0);
    }
}
