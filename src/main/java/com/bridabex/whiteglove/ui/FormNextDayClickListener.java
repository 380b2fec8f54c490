/*
 * Sends each click on its view to the fragment's nextDay method with the clicked view.
 */
package com.bridabex.whiteglove.ui;

import android.view.View;

class FormNextDayClickListener implements View.OnClickListener {
    final TimeSheetsFragment haHeader;

    FormNextDayClickListener(TimeSheetsFragment haHeader) {
        this.haHeader = haHeader;
    }

    @Override
    public void onClick(View v) {
        this.haHeader.nextDay(v);
    }
}
