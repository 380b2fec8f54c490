/*
 * Passes a click, together with its view, to the fragment's locateStore, and does nothing else.
 */
package com.bridabex.whiteglove.ui;

import android.view.View;

class InspectionsLocateStoreClickListener implements View.OnClickListener {
    final InspectionsFragment fragment;

    InspectionsLocateStoreClickListener(InspectionsFragment inspectionsFragment) {
        this.fragment = inspectionsFragment;
    }

    @Override
    public void onClick(View view){
        fragment.locateStore(view);
    }
}
