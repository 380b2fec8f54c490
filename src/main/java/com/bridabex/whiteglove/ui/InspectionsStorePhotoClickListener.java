/*
 * Click listener keeping the InspectionsFragment passed to its constructor; a click hands the
 * clicked view to pickStorePhoto and does nothing else itself.
 */
package com.bridabex.whiteglove.ui;

import android.view.View;

/**
 * Sends clicks on to the fragment's store-photo picker.
 */
class InspectionsStorePhotoClickListener implements View.OnClickListener {

    final InspectionsFragment fragment;

    InspectionsStorePhotoClickListener(InspectionsFragment inspectionsFragment) {
        fragment = inspectionsFragment;
    }

    @Override
    public void onClick(View view) {
        fragment.pickStorePhoto(view);
    }
}
