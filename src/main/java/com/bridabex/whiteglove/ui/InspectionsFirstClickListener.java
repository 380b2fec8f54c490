package com.bridabex.whiteglove.ui;

import android.view.View;

class InspectionsFirstClickListener implements View.OnClickListener {
    final InspectionsFragment fragment;

    InspectionsFirstClickListener(InspectionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The first tab opens the attributes view.
        this.fragment.showAttributesTab(v);
    }
}
