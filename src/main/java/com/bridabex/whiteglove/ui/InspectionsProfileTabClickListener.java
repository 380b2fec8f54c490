/*
 * Click listener bound to one InspectionsFragment at construction; each click passes the clicked
 * view unchanged to showProfileTab and does nothing more.
 */
package com.bridabex.whiteglove.ui;

import android.view.View;

/**
 * Sends view clicks to the fragment's profile tab handler.
 */
class InspectionsProfileTabClickListener implements View.OnClickListener {
    final InspectionsFragment fragment;

    InspectionsProfileTabClickListener(InspectionsFragment host) {
        fragment = host;
    }

    @Override
    public void onClick(View v) {
        fragment.showProfileTab(v);
    }
}
