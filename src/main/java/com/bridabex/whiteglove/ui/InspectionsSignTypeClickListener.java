/*
 * Passes a click, together with its view, to the fragment's pickSignType, and does nothing else.
 */
package com.bridabex.whiteglove.ui;

import android.view.View;

class InspectionsSignTypeClickListener implements View.OnClickListener {
    final InspectionsFragment fragment;

    InspectionsSignTypeClickListener(InspectionsFragment inspectionsFragment) {
        this.fragment = inspectionsFragment;
    }

    @Override
    public void onClick(View view){
        fragment.pickSignType(view);
    }
}
