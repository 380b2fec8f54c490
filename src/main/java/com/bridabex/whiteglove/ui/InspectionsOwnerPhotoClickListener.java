/*
 * Click listener that holds its InspectionsFragment and passes each click, with the clicked view,
 * to pickOwnerPhoto, in the same way as the manager photo listener.
 */
package com.bridabex.whiteglove.ui;

import android.view.View;

class InspectionsOwnerPhotoClickListener implements View.OnClickListener {
    final InspectionsFragment fragment;

    InspectionsOwnerPhotoClickListener(InspectionsFragment inspectionsFragment) {
        this.fragment = inspectionsFragment;
    }

    @Override
    public void onClick(View view) {
        // Sends the click to the fragment's owner photo picker.
        this.fragment.pickOwnerPhoto(view);
    }
}
