package com.bridabex.whiteglove.ui;

import android.view.View;

/**
 * Wires the customer comments tab. The fragment switches pages even with no restaurant shown, but
 * fetches comments only when one is.
 */
class InspectionsCommentsTabClickListener implements View.OnClickListener {
    final InspectionsFragment fragment;

    InspectionsCommentsTabClickListener(InspectionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The third tab opens the comments view.
        this.fragment.showCommentsTab(v);
    }
}
