/*
 * Routes clicks on a view to InspectionsFragment.onOtherClick, passing the clicked view so the
 * fragment can tell which one was tapped.
 */
package com.bridabex.whiteglove.ui;

import android.view.View;

class InspectionsOtherClickListener implements View.OnClickListener {
    final InspectionsFragment fragment;

    InspectionsOtherClickListener(InspectionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onOtherClick(v);
    }
}
