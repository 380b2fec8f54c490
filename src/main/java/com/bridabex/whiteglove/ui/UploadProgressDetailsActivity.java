package com.bridabex.whiteglove.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.squareup.picasso.Picasso;
import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.WhiteGloveApp;
import com.bridabex.whiteglove.bl.calendar.MediaHelper;
import com.bridabex.whiteglove.logic.SessionManager;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;
import com.bridabex.whiteglove.ui.adapters.PhotoSignatureAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The upload queue, opened from the upload notifications: the photo or signature at the head of
 * the app's queue ("path||storeNumber" entries) with its progress, and the ones waiting behind it,
 * each with a remove button. ImageUploadService's progress broadcasts keep it up to date.
 */
public class UploadProgressDetailsActivity extends BaseActivity {

    public static final String ACTION_UPLOAD_PROGRESS_DETAILS = "com.bridabex.whiteglove.UploadProgressDetailsActivity.action.UPLOAD_PROGRESS_DETAILS";

    WhiteGloveApp app;
    WhiteGlovePreferences prefs;
    TextView statusText;
    ImageView currentImage;
    ProgressBar currentProgress;
    ListView queueList;
    BroadcastReceiver progressReceiver = new UploadProgressReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_progress_details);
        app = (WhiteGloveApp) getApplicationContext();
        prefs = WhiteGlovePreferences.getInstance(getApplicationContext());
        statusText = (TextView) findViewById(R.id.upload_status_text);
        currentImage = (ImageView) findViewById(R.id.upload_current_image);
        currentProgress = (ProgressBar) findViewById(R.id.upload_current_progress);
        queueList = (ListView) findViewById(R.id.upload_queue_list);

        IntentFilter filter = new IntentFilter(ACTION_UPLOAD_PROGRESS_DETAILS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).registerReceiver(progressReceiver, filter);

        loadUploadQueue();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(progressReceiver);
        super.onDestroy();
    }

    /**
     * Shows the head of the queue as the current upload and the rest in the list; the list's rows
     * are therefore one behind the queue's positions (RemovePhotoListener adds the one back).
     */
    public void loadUploadQueue() {
        List<String> queue = app.getPendingUploads();
        ArrayList<String> items = new ArrayList<>();
        if (queue != null) {
            synchronized (queue) {
                items.addAll(queue);
            }
        }

        if (items.isEmpty()) {
            currentImage.setVisibility(View.GONE);
            currentProgress.setVisibility(View.GONE);
            if (prefs.isUploadsPending())
                statusText.setText("Uploads are pending. Next attempt at " + prefs.getUploadsAlarmTime() + ".");
            else
                statusText.setText("No uploads in progress.");
            queueList.setAdapter(new PhotoSignatureAdapter(this, R.layout.upload_queue_item_row, items));
            return;
        }

        String[] head = items.get(0).split(Pattern.quote("||"));
        String path = head[0];
        String storeNumber = head.length > 1 ? head[1] : "";
        String type = path.contains("wgsig_") ? "signature" : "photo";

        currentImage.setVisibility(View.VISIBLE);
        currentProgress.setVisibility(View.VISIBLE);
        if (prefs.isUploadsPending()) {
            statusText.setText("Waiting to upload " + type + " for restaurant " + storeNumber + ". Next attempt at " + prefs.getUploadsAlarmTime() + ".");
            currentProgress.setIndeterminate(false);
            currentProgress.setProgress(0);
        } else {
            statusText.setText("Uploading " + type + " for restaurant " + storeNumber);
            currentProgress.setIndeterminate(true);
        }

        // Signatures are stored encrypted: a decrypted copy is shown and deleted once loaded.
        if (path.contains("wgsig_")) {
            File decrypted = new File(path + "_dec");
            new SessionManager(this).decryptFile(path, decrypted.getAbsolutePath());
            Picasso.with(this).load(decrypted).placeholder(R.drawable.image_placeholder)
                    .error(R.drawable.image_placeholder).into(currentImage, new PicassoDeleteFileCallback(this, decrypted));
        } else {
            int size = MediaHelper.dpToPx(this, 100);
            Picasso.with(this).load(new File(path)).resize(size, size).centerCrop().into(currentImage);
        }

        queueList.setAdapter(new PhotoSignatureAdapter(this, R.layout.upload_queue_item_row,
                new ArrayList<>(items.subList(1, items.size()))));
    }

    /** progress: the current upload's percentage; done or error: the queue has changed. */
    class UploadProgressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String status = intent.getStringExtra("status");
            if ("progress".equals(status)) {
                currentProgress.setIndeterminate(false);
                currentProgress.setProgress(intent.getIntExtra("progress", 0));
            } else {
                loadUploadQueue();
            }
        }
    }
}
