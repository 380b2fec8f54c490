/*
 * Click listener that keeps a reference to its InspectionsFragment and hands each click, with the
 * clicked view, to showMapTab.
 */
package com.bridabex.whiteglove.ui;

import android.view.View;

class InspectionsMapTabClickListener implements View.OnClickListener {
    final InspectionsFragment fragment;

    InspectionsMapTabClickListener(InspectionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The second tab opens the map view.
        this.fragment.showMapTab(v);
    }
}
