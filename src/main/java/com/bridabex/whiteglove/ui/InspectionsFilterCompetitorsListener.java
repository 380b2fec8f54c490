/*
 * Passes a click, together with its view, to the fragment's btnFilterCompetitors_onClick, and does
 * nothing else.
 */
package com.bridabex.whiteglove.ui;

import android.view.View;

class InspectionsFilterCompetitorsListener implements View.OnClickListener {
    final InspectionsFragment fragment;

    InspectionsFilterCompetitorsListener(InspectionsFragment inspectionsFragment) {
        this.fragment = inspectionsFragment;
    }

    @Override
    public void onClick(View view){
        fragment.btnFilterCompetitors_onClick(view);
    }
}
