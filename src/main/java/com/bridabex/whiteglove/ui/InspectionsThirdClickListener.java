package com.bridabex.whiteglove.ui;

import android.view.View;

class InspectionsThirdClickListener implements View.OnClickListener {
    final InspectionsFragment fragment;

    InspectionsThirdClickListener(InspectionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The third tab opens the comments view.
        this.fragment.showCommentsTab(v);
    }
}
