/*
 * Backs the district manager e-mail's edit button. In the fragment this only opens an
 * informational dialog and leaves the e-mail unchanged.
 */
package com.bridabex.whiteglove.ui;

import android.view.View;

class InspectionsEditDmEmailClickListener implements View.OnClickListener {
    final InspectionsFragment fragment;

    InspectionsEditDmEmailClickListener(InspectionsFragment inspectionsFragment) {
        this.fragment = inspectionsFragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.warnDistrictManagerEmail(view);
    }
}
