/*
 * Confirms a photo upload from EvalStoreSelectionActivity. It builds an intent for
 * MultiImageUploadService that carries the image list, the screen's pixel size, the store id and
 * the store number. It starts the service through WakefulIntentService, shows a toast and closes
 * the activity. All data comes from the constructor; the dialog and the button index are not used.
 */
package com.bridabex.whiteglove.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.bridabex.whiteglove.bl.services.MultiImageUploadService;
import com.bridabex.whiteglove.bl.services.WakefulIntentService;

import java.util.ArrayList;

class EvalStoreUploadClickListener implements DialogInterface.OnClickListener {
    final Context context;
    final EvalStoreSelectionActivity activity;
    final ArrayList images;
    final int storeId;
    final String storeNumber;

    EvalStoreUploadClickListener(final EvalStoreSelectionActivity activity, final ArrayList images, final int storeId, final String storeNumber, final Context context) {
        this.activity = activity;
        this.images = images;
        this.storeId = storeId;
        this.storeNumber = storeNumber;
        this.context = context;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        final Intent intent = new Intent(this.activity.getApplicationContext(), MultiImageUploadService.class);
        // The images go under Intent.EXTRA_STREAM as a parcelable list, so each item must be
        // Parcelable.
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, this.images);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // The default display's metrics are read at click time and sent as width and height in
        // pixels.
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        intent.putExtra("width", displaymetrics.widthPixels);
        intent.putExtra("height", displaymetrics.heightPixels);
        intent.putExtra("storeId", this.storeId);
        intent.putExtra("storeNumber", this.storeNumber);
        WakefulIntentService.startWakefulService(this.activity.getApplicationContext(), intent);
        Toast.makeText(this.context,
                "Photos queued.\nCheck notification for progress.",
                Toast.LENGTH_LONG).show();
        // The activity finishes only after the service has been started and the toast shown
        // through the stored context.
        this.activity.finish();
    }
}
