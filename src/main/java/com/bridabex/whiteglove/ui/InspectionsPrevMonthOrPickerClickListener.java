/*
 * Click listener that keeps the InspectionsFragment it was built with and hands every clicked view
 * to that fragment's onViewClick, with no filtering.
 */
package com.bridabex.whiteglove.ui;

import android.view.View;

/**
 * Forwards view clicks to the fragment.
 */
class InspectionsPrevMonthOrPickerClickListener implements View.OnClickListener {
    final InspectionsFragment fragment;

    InspectionsPrevMonthOrPickerClickListener(InspectionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onViewClick(v);
    }
}
