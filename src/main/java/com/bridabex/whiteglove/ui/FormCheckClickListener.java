/*
 * Sends each click on its view to the fragment's previousDay method with the clicked view.
 */
package com.bridabex.whiteglove.ui;

import android.view.View;

class FormCheckClickListener implements View.OnClickListener {
    final TimeSheetsFragment haHeader;

    FormCheckClickListener(TimeSheetsFragment haHeader) {
        this.haHeader = haHeader;
    }

    @Override
    public void onClick(View v) {
        this.haHeader.previousDay(v);
    }
}
