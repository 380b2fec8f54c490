/*
 * Routes each click to the fragment's onDateHeaderClick method, handing it the view that was
 * clicked.
 */
package com.bridabex.whiteglove.ui;

import android.view.View;

class FormDateHeaderClickListener implements View.OnClickListener {
    final TimeSheetsFragment haHeader;

    FormDateHeaderClickListener(TimeSheetsFragment haHeader) {
        this.haHeader = haHeader;
    }

    @Override
    public void onClick(View v) {
        this.haHeader.onDateHeaderClick(v);
    }
}
