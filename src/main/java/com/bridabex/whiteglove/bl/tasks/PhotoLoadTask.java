/*
 * Loads the photos of one store in the background and shows them in the calling activity's photo
 * grid, optionally behind a progress dialog. doInBackground asks StoreImage for the images of the
 * session's store number. onPostExecute reports an error or an empty result and puts a placeholder
 * tile first for users with field access. It then binds a StorePhotoAdapter to the grid, stores
 * the real photos without the placeholder on the application, and installs the click and
 * long-click handlers. Because the long-click handler gets the placeholder-free list, grid
 * position p matches list index p-1 when field access is on.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.GridView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.WhiteGloveApp;
import com.bridabex.whiteglove.logic.SessionManager;
import com.bridabex.whiteglove.logic.Store2;
import com.bridabex.whiteglove.logic.StoreImage;
import com.bridabex.whiteglove.core.ErrorReporter;
import com.bridabex.whiteglove.ui.WhiteGloveActivity;
import com.bridabex.whiteglove.ui.adapters.StorePhotoAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.lang.ref.WeakReference;

public class PhotoLoadTask extends AsyncTask<Void, Integer, List<StoreImage>> {
    ErrorReporter errorReporter = new ErrorReporter();
    WeakReference<Activity> activityRef;
    private WhiteGloveApp app;
    ProgressDialog progressDialog;
    Store2 session;
    Boolean showProgress;

    public PhotoLoadTask(Context activity, Store2 session, Boolean showProgress) {
        // Delegates with selectPhoto set to false.
        this(activity, session, showProgress, false);
    }

    public PhotoLoadTask(Context activity, Store2 session, Boolean showProgress, Boolean selectPhoto) {
        this.activityRef = new WeakReference<>((Activity) activity);
        this.session = session;
        this.showProgress = showProgress;
        // The application context must be a WhiteGloveApp, because it is cast.
        this.app = (WhiteGloveApp) this.activityRef.get().getApplicationContext();
        this.progressDialog = new ProgressDialog(this.activityRef.get());
        this.progressDialog.setMessage("Getting restaurant photos...");
        this.progressDialog.setTitle("Processing");
        // The back key can cancel the dialog, but a touch outside it cannot.
        this.progressDialog.setCancelable(true);
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.setButton(DialogInterface.BUTTON2, "Cancel", new RestaurantDialogCancelListener(this));
        this.progressDialog.setOnCancelListener(new RestaurantCancelListener(this));
    }

    // Saves the bitmap as a JPEG in the app's pictures folder and returns a content URI for sharing it.
    static Uri getShareableImageUri(Bitmap bitmap, Context context) {
        Uri uriForFile;
        try {
            // The current time in milliseconds makes each call write a new file rather than
            // overwrite an earlier one.
            File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                    "share_image_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream stream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            stream.close();
            // FileProvider only builds the URI if the manifest declares a provider with exactly
            // this authority, the package name plus the fixed suffix.
            uriForFile = FileProvider.getUriForFile(context,
                    context.getApplicationContext().getPackageName() + ".my.package.name.provider", file);
        } catch (IOException e) {
            e.printStackTrace();
            uriForFile = null;
        }
        return uriForFile;
    }

    @Override
    protected void onPreExecute() {
        if (this.showProgress.booleanValue()) {
            this.progressDialog.show();
        }
    }

    @Override
    protected List<StoreImage> doInBackground(Void... voids) {
        // Returns null when the screen is gone before loading or when an exception is recorded as
        // a client error with code -1.
        StoreImage photo = new StoreImage();
        List<StoreImage> photos = null;
        try {
            if (this.activityRef.get() != null) {
                photos = photo.loadStoreImages(this.activityRef.get(), this.session.storeNumber, this, this.errorReporter);
            }
        } catch (Exception e) {
            this.errorReporter.setError(e, "client", -1);
        }
        return photos;
    }

    @Override
    protected void onPostExecute(List<StoreImage> photos) {
        final Activity currentActivity = this.activityRef.get();
        // The calling activity must be a WhiteGloveActivity, because it is cast to read its
        // destroyed flag.
        if (currentActivity == null || ((WhiteGloveActivity) currentActivity).destroyed) {
            try {
                if (this.progressDialog.isShowing()) {
                    this.progressDialog.dismiss();
                }
            } catch (Exception e) {
            }
        } else {
            if (this.errorReporter.hasError()) {
                try {
                    if (this.progressDialog.isShowing()) {
                        this.progressDialog.dismiss();
                    }
                } catch (Exception e2) {
                }
                this.errorReporter.showDialog(currentActivity);
            } else if (photos.size() == 0) {
                Toast.makeText(currentActivity, "No photos available for this restaurant.", Toast.LENGTH_LONG).show();
            }
            // A null result becomes an empty list so the grid can still be built.
            if (photos == null) {
                photos = new ArrayList<>();
            }
            SessionManager userState = new SessionManager(this.activityRef.get());
            if (userState.hasFieldAccess()) {
                // For field-access users a placeholder with empty strings and -1 is inserted at
                // position 0, so three photos show as four tiles.
                photos.add(0, new StoreImage("", -1, "", ""));
            }
            StorePhotoAdapter photoAdapter = new StorePhotoAdapter(currentActivity, R.layout.photos_gridview_item_row, photos);
            GridView photoGrid = (GridView) currentActivity.findViewById(R.id.gridViewPhotos);
            photoGrid.setAdapter(photoAdapter);
            // A separate list lets the placeholder be removed without touching the adapter's list:
            // from the placeholder plus a and b, userPhotos becomes a and b while the grid keeps
            // three tiles.
            ArrayList<StoreImage> userPhotos = new ArrayList<>(photos);
            Collections.copy(userPhotos, photos);
            if (userState.hasFieldAccess()) {
                userPhotos.remove(0);
            }
            // The application keeps the placeholder-free list, the same one handed to the
            // long-click handler.
            this.app.setNotices(userPhotos);
            photoGrid.setOnItemClickListener(new PhotoItemClickListener(this, userState, currentActivity));
            photoGrid.setOnItemLongClickListener(new PhotoLongClickListener(this, currentActivity, userState, userPhotos));
            // The dialog is closed only after the grid and its handlers are set up.
            try {
                if (this.progressDialog.isShowing()) {
                    this.progressDialog.dismiss();
                }
            } catch (Exception e3) {
            }
        }
    }
}
