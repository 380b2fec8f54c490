package com.bridabex.whiteglove.ui;

import android.view.View;

class InspectionsFragmentClickListener3 implements View.OnClickListener {
    final InspectionsFragment fragment;

    InspectionsFragmentClickListener3(InspectionsFragment inspectionsFragment) {
        this.fragment = inspectionsFragment;
    }

    @Override
    public void onClick(View view) {
        // Sends the click to the fragment's owner email warning.
        this.fragment.warnOwnerEmail(view);
    }
}
