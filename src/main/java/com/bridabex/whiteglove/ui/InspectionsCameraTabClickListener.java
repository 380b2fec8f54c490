/*
 * Wires the photos tab. The fragment switches to the photos page and, when a restaurant is shown,
 * starts loading its photos.
 */
package com.bridabex.whiteglove.ui;

import android.view.View;

/**
 * Sends view clicks to the fragment's camera tab handler.
 */
class InspectionsCameraTabClickListener implements View.OnClickListener {
    final InspectionsFragment fragment;

    InspectionsCameraTabClickListener(InspectionsFragment host) {
        fragment = host;
    }

    @Override
    public void onClick(View v) {
        fragment.showCameraTab(v);
    }
}
