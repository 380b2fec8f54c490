/*
 * Forwards each click to the fragment's callStore method together with the clicked view.
 */
package com.bridabex.whiteglove.ui;

import android.view.View;

class InspectionsCallStoreClickListener implements View.OnClickListener {
    final InspectionsFragment haHeader;

    InspectionsCallStoreClickListener(InspectionsFragment haHeader) {
        this.haHeader = haHeader;
    }

    @Override
    public void onClick(View v) {
        this.haHeader.callStore(v);
    }
}
