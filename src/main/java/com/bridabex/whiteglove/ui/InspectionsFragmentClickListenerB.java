package com.bridabex.whiteglove.ui;

import android.view.View;

/**
 * Sends view clicks to the fragment's camera tab handler.
 */
class InspectionsFragmentClickListenerB implements View.OnClickListener {
    final InspectionsFragment fragment;

    InspectionsFragmentClickListenerB(InspectionsFragment host) {
        fragment = host;
    }

    @Override
    public void onClick(View v) {
        fragment.showCameraTab(v);
    }
}
