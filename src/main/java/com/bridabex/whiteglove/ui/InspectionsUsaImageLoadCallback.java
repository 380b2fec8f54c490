/*
 * Picasso callback that runs after an earlier load succeeds and then loads the store's district
 * manager image, with a size query for 100 added, into the district manager photo view.
 */
package com.bridabex.whiteglove.ui;

import android.content.Context;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.bl.calendar.MediaHelper;

class InspectionsUsaImageLoadCallback implements Callback {
    final InspectionsFragment fragment;
    final Context context;

    InspectionsUsaImageLoadCallback(InspectionsFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void onSuccess() {
        // The size query is concatenated onto districtManagerImageUrl, so that URL must accept it
        // as a suffix.
        Picasso.with(this.context).load(this.fragment.store.districtManagerImageUrl + MediaHelper.getSizeQuery(this.context, 100)).placeholder(R.drawable.image_placeholder).error(R.drawable.image_placeholder).into(this.fragment.districtManagerEditPhotoView);
    }

    @Override
    public void onError() {

    }
}
