package com.bridabex.whiteglove.ui;

import android.view.View;

class InspectionsFragmentSecondClickListener implements View.OnClickListener {
    final InspectionsFragment fragment;

    InspectionsFragmentSecondClickListener(InspectionsFragment inspectionsFragment) {
        this.fragment = inspectionsFragment;
    }

    @Override
    public void onClick(View view) {
        // Sends the click to the fragment's owner photo picker.
        this.fragment.pickOwnerPhoto(view);
    }
}
