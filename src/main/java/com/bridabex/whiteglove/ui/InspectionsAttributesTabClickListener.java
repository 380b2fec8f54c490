package com.bridabex.whiteglove.ui;

import android.view.View;

/**
 * Wires the attributes tab button. With a restaurant shown, the fragment switches to the
 * attributes page and fetches the attributes; otherwise the click does nothing.
 */
class InspectionsAttributesTabClickListener implements View.OnClickListener {
    final InspectionsFragment fragment;

    InspectionsAttributesTabClickListener(InspectionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The first tab opens the attributes view.
        this.fragment.showAttributesTab(v);
    }
}
