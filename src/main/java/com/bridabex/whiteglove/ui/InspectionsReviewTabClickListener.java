/*
 * Click listener holding the InspectionsFragment from its constructor and handing each clicked
 * view, whichever it is, to that fragment's showReviewTab.
 */
package com.bridabex.whiteglove.ui;

import android.view.View;

class InspectionsReviewTabClickListener implements View.OnClickListener {
    final InspectionsFragment fragment;

    InspectionsReviewTabClickListener(InspectionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The fourth tab opens the review view.
        this.fragment.showReviewTab(v);
    }
}
