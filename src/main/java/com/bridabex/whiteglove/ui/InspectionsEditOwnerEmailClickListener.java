/*
 * Backs the owner e-mail's edit button. The fragment asks for confirmation before the editable
 * e-mail field, whose text Save sends, can be used.
 */
package com.bridabex.whiteglove.ui;

import android.view.View;

class InspectionsEditOwnerEmailClickListener implements View.OnClickListener {
    final InspectionsFragment fragment;

    InspectionsEditOwnerEmailClickListener(InspectionsFragment inspectionsFragment) {
        this.fragment = inspectionsFragment;
    }

    @Override
    public void onClick(View view) {
        // Sends the click to the fragment's owner email warning.
        this.fragment.warnOwnerEmail(view);
    }
}
