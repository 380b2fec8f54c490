/*
 * Button handler that dismisses the dialog it belongs to on any click, ignoring the button.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.content.DialogInterface;

class DismissDialogListener2 implements DialogInterface.OnClickListener {
    DismissDialogListener2(ClockEventTask task) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
