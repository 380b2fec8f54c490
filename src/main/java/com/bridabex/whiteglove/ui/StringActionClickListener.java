/*
 * Dialog click listener that passes its fixed string value to the fragment's openEvalByKey on any
 * click, whatever button index was pressed.
 */
package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;

class StringActionClickListener implements DialogInterface.OnClickListener {
    final TimeSheetsFragment handler;
    final String value;

    StringActionClickListener(TimeSheetsFragment handler, String value) {
        this.handler = handler;
        this.value = value;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        handler.openEvalByKey(value);
    }
}
