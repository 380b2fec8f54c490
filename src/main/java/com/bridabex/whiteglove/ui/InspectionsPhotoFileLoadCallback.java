/*
 * Picasso callback that runs after an earlier load succeeds and then reloads the manager photo
 * view from the local file at the attachment's path.
 */
package com.bridabex.whiteglove.ui;

import android.content.Context;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.logic.UploadScheduler;

import java.io.File;

class InspectionsPhotoFileLoadCallback implements Callback {
    final InspectionsFragment fragment;
    final Context context;
    /**
     * Only its path field is read here.
     */
    final UploadScheduler attachment;

    InspectionsPhotoFileLoadCallback(InspectionsFragment fragment, Context context, UploadScheduler attachment) {
        this.fragment = fragment;
        this.context = context;
        this.attachment = attachment;
    }

    @Override
    public void onSuccess() {
        // The image comes from a File on the device, so a missing or unreadable file shows the
        // error placeholder.
        Picasso.with(this.context)
                .load(new File(this.attachment.path))
                .placeholder(R.drawable.image_placeholder)
                .error(R.drawable.image_placeholder)
                .into(this.fragment.managerEditPhotoView);
    }

    @Override
    public void onError() {

    }
}
