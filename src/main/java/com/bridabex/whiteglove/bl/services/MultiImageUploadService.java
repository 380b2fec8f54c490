/*
 * Takes shared photo URIs, re-saves each one as a rotated bitmap under a random name in app
 * storage, records it in the photo upload store and starts ImageUploadService for it. The app's
 * retry count is raised by the number of photos up front and lowered by one as each photo is
 * either queued or given up on, so it counts photos still in progress. The app field is set in
 * onCreate, which runs before handleWork.
 */
package com.bridabex.whiteglove.bl.services;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bridabex.whiteglove.ImageUtils;
import com.bridabex.whiteglove.WhiteGloveApp;
import com.bridabex.whiteglove.logic.StoreImage;
import com.bridabex.whiteglove.logic.UploadScheduler;
import com.bridabex.whiteglove.bl.calendar.MediaHelper;
import com.bridabex.whiteglove.database.PhotoUploadStore;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Service which copies the images passed in {@link Intent#EXTRA_STREAM} into app storage
 * and queues each of them for upload through {@link ImageUploadService}.
 */
public class MultiImageUploadService extends WakefulIntentService {

    /**
     * Set in onCreate; handleWork reads and writes its retry count.
     */
    WhiteGloveApp app;

    public MultiImageUploadService() {
        super("MultiImageUploadService");
    }

    @Override
    protected void handleWork(Intent intent) {
        ArrayList<Uri> photos = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        int storeId = intent.getIntExtra("storeId", -1);
        String storeNumber = intent.getStringExtra("storeNumber");
        MediaHelper mediaHelper = new MediaHelper(this);
        int currentRetryCount = app.getRetryCount();
        // Example: with a count of 0 and three photos, the count becomes 3 and drops back to 0
        // once every photo has been queued, skipped or has failed.
        app.setRetryCount(currentRetryCount + photos.size());
        for (Uri photo : photos) {
            // Records whether this photo's decrement has already happened, so the finally block
            // lowers the count exactly once per photo.
            boolean successful = false;
            try {
                String photoPath = mediaHelper.getFilePath(photo);
                // Photos whose path can't be resolved or whose file is missing are skipped; the
                // continue still runs the finally block, which lowers the count.
                if (photoPath == null || !new File(photoPath).exists())
                    continue;
                Bitmap bitmap = mediaHelper.loadRotatedBitmap(photoPath);
                if (bitmap != null) {
                    File outputFile;
                    if (ImageUtils.isExternalStorageWritable(this)) {
                        // A dashless random UUID gives each copy a unique name, so photos in one
                        // batch never overwrite each other.
                        outputFile = new File(getExternalFilesDir(null), "whiteglove_" + UUID.randomUUID().toString().replace("-", ""));
                    } else {
                        outputFile = new File(getCacheDir(), "whiteglove_" + UUID.randomUUID().toString().replace("-", ""));
                    }
                    boolean bitmapSaved = mediaHelper.saveBitmap(outputFile.getAbsolutePath(), bitmap);
                    if (bitmapSaved) {
                        // The record ties the file to the store as a store-role photo; the id
                        // returned by the insert is sent with the intent so the upload service can
                        // find the record.
                        UploadScheduler uploadScheduler = new UploadScheduler(-1L, 0, outputFile.getAbsolutePath(), storeId, storeNumber, "", "", "", "", -1, -1, -1, 0, StoreImage.ROLE_STORE, 1, -1, false, false, false, "", false, false, false, -1, "", -1, false, -1, "", -1);
                        PhotoUploadStore photoUploadStore = new PhotoUploadStore(this);
                        photoUploadStore.open();
                        long uploadId = photoUploadStore.insertPhotoUpload(uploadScheduler);
                        Intent uploadIntent = new Intent(getApplicationContext(), ImageUploadService.class);
                        uploadIntent.putExtra("id", uploadId);
                        uploadIntent.putExtra("path", outputFile.getAbsolutePath());
                        uploadIntent.putExtra("storeNumber", storeNumber);
                        uploadIntent.putExtra("storeId", storeId);
                        uploadIntent.putExtra("photoEditType", StoreImage.ROLE_STORE);
                        uploadIntent.putExtra("refreshPhotos", true);
                        app.setRetryCount(app.getRetryCount() - 1);
                        successful = true;
                        WakefulIntentService.startWakefulService(getApplicationContext(), uploadIntent);
                    }
                    // The bitmap is recycled whether or not the save worked, freeing its pixel
                    // memory before the next photo is loaded.
                    bitmap.recycle();
                }
            } catch (Exception e) {
            } finally {
                if (!successful) {
                    app.setRetryCount(app.getRetryCount() - 1);
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.app = (WhiteGloveApp) getApplicationContext();
    }
}
