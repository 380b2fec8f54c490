/*
 * Wires the DA invoices tab. The fragment shows the invoices page with only the DA list visible
 * and reloads the displayed month.
 */
package com.bridabex.whiteglove.ui;

import android.view.View;

class InspectionsDaInvoicesTabClickListener implements View.OnClickListener {
    final InspectionsFragment fragment;

    InspectionsDaInvoicesTabClickListener(final InspectionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        // Forwards the click, with its view, to the fragment's showDaInvoices handler.
        this.fragment.showDaInvoices(view);
    }
}
