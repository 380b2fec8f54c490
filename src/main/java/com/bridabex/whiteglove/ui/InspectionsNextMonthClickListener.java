/*
 * Click listener holding one InspectionsFragment in the haHeader field, set once by the
 * constructor; each click passes the clicked view straight to that fragment.
 */
package com.bridabex.whiteglove.ui;

import android.view.View;

/**
 * Forwards a view click to showNextMonth on the fragment.
 */
class InspectionsNextMonthClickListener implements View.OnClickListener {
    final InspectionsFragment haHeader;

    InspectionsNextMonthClickListener(InspectionsFragment haHeader) {
        this.haHeader = haHeader;
    }

    @Override
    public void onClick(View v) {
        this.haHeader.showNextMonth(v);
    }
}
