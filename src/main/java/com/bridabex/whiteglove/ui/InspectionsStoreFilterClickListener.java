/*
 * Passes a click, together with its view, to the fragment's openStoreFilter, and does nothing
 * else.
 */
package com.bridabex.whiteglove.ui;

import android.view.View;

class InspectionsStoreFilterClickListener implements View.OnClickListener {
    final InspectionsFragment fragment;

    InspectionsStoreFilterClickListener(InspectionsFragment inspectionsFragment) {
        this.fragment = inspectionsFragment;
    }

    @Override
    public void onClick(View view){
        fragment.openStoreFilter(view);
    }
}
