/*
 * Click listener that keeps the InspectionsFragment it was created with and forwards each clicked
 * view to that fragment's showWaivers method.
 */
package com.bridabex.whiteglove.ui;

import android.view.View;

class InspectionsWaiversTabClickListener implements View.OnClickListener {
    final InspectionsFragment fragment;

    InspectionsWaiversTabClickListener(InspectionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The fifth tab opens the waivers view.
        this.fragment.showWaivers(v);
    }
}
