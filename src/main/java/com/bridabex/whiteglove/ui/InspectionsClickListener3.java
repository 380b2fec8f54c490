package com.bridabex.whiteglove.ui;

import android.view.View;

/**
 * Sends clicks on to the fragment's store-photo picker.
 */
class InspectionsClickListener3 implements View.OnClickListener {

    final InspectionsFragment fragment;

    InspectionsClickListener3(InspectionsFragment inspectionsFragment) {
        fragment = inspectionsFragment;
    }

    @Override
    public void onClick(View view) {
        fragment.pickStorePhoto(view);
    }
}
