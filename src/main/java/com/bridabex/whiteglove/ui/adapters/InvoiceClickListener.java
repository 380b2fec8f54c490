/*
 * Opens StoreDCInvoiceDetailActivity for the Invoice tagged on the clicked view. It first hands
 * that invoice to the application object through setClockState; the intent itself carries no
 * extras.
 */
package com.bridabex.whiteglove.ui.adapters;

import android.content.Intent;
import android.view.View;

import com.bridabex.whiteglove.WhiteGloveApp;
import com.bridabex.whiteglove.logic.Invoice;
import com.bridabex.whiteglove.ui.StoreDCInvoiceDetailActivity;

class InvoiceClickListener implements View.OnClickListener {
    final InvoiceAdapter outer;

    InvoiceClickListener(InvoiceAdapter invoiceAdapter) {
        this.outer = invoiceAdapter;
    }

    @Override
    public void onClick(View v) {
        final Invoice invoice = (Invoice)v.getTag();
        Intent intent = new Intent(outer.context, StoreDCInvoiceDetailActivity.class);
        // The application context must be a WhiteGloveApp, or this cast fails.
        WhiteGloveApp wgApp = (WhiteGloveApp) (outer.context.getApplicationContext());
        wgApp.setClockState(invoice);
        outer.context.startActivity(intent);
    }
}
