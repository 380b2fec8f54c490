/*
 * Passes a click, together with its view, to the fragment's clearGoLiveDate, and does nothing
 * else.
 */
package com.bridabex.whiteglove.ui;

import android.view.View;

class InspectionsGoLiveDateClickListener implements View.OnClickListener {
    final InspectionsFragment fragment;

    InspectionsGoLiveDateClickListener(InspectionsFragment inspectionsFragment) {
        this.fragment = inspectionsFragment;
    }

    @Override
    public void onClick(View view){
        fragment.clearGoLiveDate(view);
    }
}
