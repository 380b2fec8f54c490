/*
 * Forwards every click to the fragment's btnBC_onClick, passing the clicked view through
 * unchanged.
 */
package com.bridabex.whiteglove.ui;

import android.view.View;

class FormBarcodeClickListener implements View.OnClickListener {
    final TimeSheetsFragment haHeader;

    FormBarcodeClickListener(TimeSheetsFragment haHeader) {
        this.haHeader = haHeader;
    }

    @Override
    public void onClick(View v) {
        this.haHeader.btnBC_onClick(v);
    }
}
