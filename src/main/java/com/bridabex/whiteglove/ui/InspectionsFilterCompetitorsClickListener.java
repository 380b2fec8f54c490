/*
 * Passes each click straight to the fragment's filterCompetitors method along with the clicked
 * view.
 */
package com.bridabex.whiteglove.ui;

import android.view.View;

class InspectionsFilterCompetitorsClickListener implements View.OnClickListener {
    final InspectionsFragment haHeader;

    InspectionsFilterCompetitorsClickListener(InspectionsFragment haHeader) {
        this.haHeader = haHeader;
    }

    @Override
    public void onClick(View v) {
        this.haHeader.filterCompetitors(v);
    }
}
