/*
 * Click listener tied to one InspectionsFragment at construction; every click, from whichever view
 * it is attached to, goes unchanged to onButtonClick.
 */
package com.bridabex.whiteglove.ui;

import android.view.View;

/**
 * Sends view clicks to the fragment's onButtonClick handler.
 */
class InspectionsSigningClickListener implements View.OnClickListener {
    final InspectionsFragment fragment;

    InspectionsSigningClickListener(InspectionsFragment host) {
        fragment = host;
    }

    @Override
    public void onClick(View v) {
        fragment.onButtonClick(v);
    }
}
