/*
 * Click listener that holds its InspectionsFragment and passes each click, with the clicked view,
 * to that fragment's pickManagerPhoto method.
 */
package com.bridabex.whiteglove.ui;

import android.view.View;

class InspectionsManagerPhotoClickListener implements View.OnClickListener {
    final InspectionsFragment fragment;

    InspectionsManagerPhotoClickListener(InspectionsFragment inspectionsFragment) {
        this.fragment = inspectionsFragment;
    }

    @Override
    public void onClick(View view) {
        // Sends the click to the fragment's manager photo picker.
        this.fragment.pickManagerPhoto(view);
    }
}
