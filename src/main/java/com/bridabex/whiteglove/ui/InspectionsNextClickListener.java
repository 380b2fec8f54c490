/*
 * Passes each click to the fragment's showEditProfile method along with the clicked view.
 */
package com.bridabex.whiteglove.ui;

import android.view.View;

class InspectionsNextClickListener implements View.OnClickListener {
    final InspectionsFragment haHeader;

    InspectionsNextClickListener(InspectionsFragment haHeader) {
        this.haHeader = haHeader;
    }

    @Override
    public void onClick(View v) {
        this.haHeader.showEditProfile(v);
    }
}
