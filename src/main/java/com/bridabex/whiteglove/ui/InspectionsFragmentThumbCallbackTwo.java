/*
 * Picasso callback that, once a first load succeeds, loads the fragment store's ownerImageUrl with
 * MediaHelper's size query for 100 appended. The image goes into ownerEditPhotoView, with the
 * placeholder shown while loading and on error.
 */
package com.bridabex.whiteglove.ui;

import android.content.Context;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.bl.calendar.MediaHelper;

class InspectionsFragmentThumbCallbackTwo implements Callback {
    final InspectionsFragment fragment;
    final Context context;

    InspectionsFragmentThumbCallbackTwo(final InspectionsFragment fragment, final Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void onSuccess() {
        // fragment.store is read when onSuccess runs, so the URL uses whatever store the fragment
        // holds at that moment.
        Picasso.with(this.context)
                .load(this.fragment.store.ownerImageUrl + MediaHelper.getSizeQuery(this.context, 100))
                .placeholder(R.drawable.image_placeholder)
                .error(R.drawable.image_placeholder).into(this.fragment.ownerEditPhotoView);
    }

    /**
     * On error nothing is loaded again.
     */
    @Override
    public void onError() {

    }
}
