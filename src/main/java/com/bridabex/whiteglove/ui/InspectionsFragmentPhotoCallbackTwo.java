/*
 * Picasso callback that, once a first load has succeeded, loads the photo file at the
 * UploadScheduler's path into the fragment's owner photo view. The placeholder image is shown
 * while loading and on error.
 */
package com.bridabex.whiteglove.ui;

import android.content.Context;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.logic.UploadScheduler;

import java.io.File;

class InspectionsFragmentPhotoCallbackTwo implements Callback {
    final InspectionsFragment fragment;
    final Context context;
    final UploadScheduler photo;

    InspectionsFragmentPhotoCallbackTwo(
            final InspectionsFragment fragment,
            final Context context,
            final UploadScheduler photo) {
        this.fragment = fragment;
        this.context = context;
        this.photo = photo;
    }

    @Override
    public void onSuccess() {
        // The path is read from the photo when onSuccess runs, and this request passes no callback
        // of its own.
        Picasso.with(this.context)
                .load(new File(this.photo.path))
                .placeholder(R.drawable.image_placeholder)
                .error(R.drawable.image_placeholder)
                .into(this.fragment.ownerEditPhotoView);
    }

    /**
     * A failed first load starts no second load.
     */
    @Override
    public void onError() {

    }
}
