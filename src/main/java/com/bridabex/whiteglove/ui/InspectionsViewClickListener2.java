package com.bridabex.whiteglove.ui;

import android.view.View;

/**
 * Forwards view clicks to the fragment.
 */
class InspectionsViewClickListener2 implements View.OnClickListener {
    final InspectionsFragment fragment;

    InspectionsViewClickListener2(InspectionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onViewClick(v);
    }
}
