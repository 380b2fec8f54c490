/*
 * Forwards each click to the fragment's callOwner method together with the clicked view.
 */
package com.bridabex.whiteglove.ui;

import android.view.View;

class InspectionsCallOwnerClickListener implements View.OnClickListener {
    final InspectionsFragment haHeader;

    InspectionsCallOwnerClickListener(InspectionsFragment haHeader) {
        this.haHeader = haHeader;
    }

    @Override
    public void onClick(View v) {
        this.haHeader.callOwner(v);
    }
}
