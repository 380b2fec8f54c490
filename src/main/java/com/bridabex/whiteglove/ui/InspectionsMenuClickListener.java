/*
 * Passes each click to the fragment's showCurrentStore method along with the clicked view.
 */
package com.bridabex.whiteglove.ui;

import android.view.View;

class InspectionsMenuClickListener implements View.OnClickListener {
    final InspectionsFragment haHeader;

    InspectionsMenuClickListener(InspectionsFragment haHeader) {
        this.haHeader = haHeader;
    }

    @Override
    public void onClick(View v) {
        this.haHeader.showCurrentStore(v);
    }
}
