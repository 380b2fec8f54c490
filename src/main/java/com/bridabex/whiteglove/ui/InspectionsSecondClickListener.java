package com.bridabex.whiteglove.ui;

import android.view.View;

class InspectionsSecondClickListener implements View.OnClickListener {
    final InspectionsFragment fragment;

    InspectionsSecondClickListener(InspectionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The second tab opens the map view.
        this.fragment.showMapTab(v);
    }
}
