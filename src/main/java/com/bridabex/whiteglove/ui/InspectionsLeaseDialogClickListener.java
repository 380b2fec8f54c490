/*
 * Passes a click, together with its view, to the fragment's showLeaseDialog, and does nothing
 * else.
 */
package com.bridabex.whiteglove.ui;

import android.view.View;

class InspectionsLeaseDialogClickListener implements View.OnClickListener {
    final InspectionsFragment fragment;

    InspectionsLeaseDialogClickListener(InspectionsFragment inspectionsFragment) {
        this.fragment = inspectionsFragment;
    }

    @Override
    public void onClick(View view){
        fragment.showLeaseDialog(view);
    }
}
