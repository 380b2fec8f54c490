/*
 * Picasso callback that, once a first load has succeeded, loads the photo file at the
 * UploadScheduler's path into the fragment's store photo view. The placeholder image is shown
 * while loading and on error.
 */
package com.bridabex.whiteglove.ui;

import android.content.Context;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.logic.UploadScheduler;

import java.io.File;

class InspectionsFragmentPhotoCallback implements Callback {
    final InspectionsFragment fragment;
    final Context context;
    final UploadScheduler photo;

    InspectionsFragmentPhotoCallback(final InspectionsFragment fragment, final Context context, final UploadScheduler photo) {
        this.fragment = fragment;
        this.context = context;
        this.photo = photo;
    }

    @Override
    public void onSuccess() {
        // This second request passes no callback, so its own success or failure is not reported.
        Picasso.with(this.context)
                .load(new File(this.photo.path)).placeholder(R.drawable.image_placeholder)
                .error(R.drawable.image_placeholder)
                .into(this.fragment.storeEditPhotoView);
    }

    /**
     * A failed first load starts no second load.
     */
    @Override
    public void onError() {

    }
}
