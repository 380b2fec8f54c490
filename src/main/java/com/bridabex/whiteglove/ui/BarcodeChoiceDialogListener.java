/*
 * Applies a pick from a list dialog of bcList entries to the fragment: the entry at index `which`
 * supplies both the label text and the fcId, so the dialog items must be listed in bcList order.
 */
package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;
import android.view.View;

import com.bridabex.whiteglove.R;

class BarcodeChoiceDialogListener implements DialogInterface.OnClickListener {
    final TimeSheetsFragment haHeader;
    final View view;

    BarcodeChoiceDialogListener(TimeSheetsFragment fragment, View view) {
        this.haHeader = fragment;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The button that opened the dialog picks the target: btnBCText fills the day label and
        // selectedFcId, btnBCText_period fills the period label and periodFcId, and any other id
        // changes neither.
        if (this.view.getId() == R.id.btnBCText) {
            this.haHeader.bcTextDay.setText(this.haHeader.bcList.get(which).fcName);
            this.haHeader.selectedFcId = this.haHeader.bcList.get(which).fcId;
        } else if (this.view.getId() == R.id.btnBCText_period) {
            this.haHeader.bcTextPeriod.setText(this.haHeader.bcList.get(which).fcName);
            this.haHeader.periodFcId = this.haHeader.bcList.get(which).fcId;
        }

        // Reloads the shown reports only while the refresh item is visible.
        if (this.haHeader.refreshItem.isVisible()) {
            this.haHeader.refreshReports(null);
        }
    }
}
