package com.bridabex.whiteglove.ui;

import android.view.View;

class InspectionsFragmentFourthClickListener implements View.OnClickListener {
    final InspectionsFragment fragment;

    InspectionsFragmentFourthClickListener(InspectionsFragment inspectionsFragment) {
        this.fragment = inspectionsFragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.warnDistrictManagerEmail(view);
    }
}
