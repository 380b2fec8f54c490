/*
 * Wires the DC invoices tab. The fragment shows the invoices page with only the DC list visible
 * and reloads the displayed month.
 */
package com.bridabex.whiteglove.ui;

import android.view.View;

class InspectionsDcInvoicesTabClickListener implements View.OnClickListener {
    final InspectionsFragment fragment;

    InspectionsDcInvoicesTabClickListener(final InspectionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        // Forwards the click, with its view, to the fragment's showDcInvoices handler.
        this.fragment.showDcInvoices(view);
    }
}
