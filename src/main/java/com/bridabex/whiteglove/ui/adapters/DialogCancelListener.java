/*
 * Handles a dialog button press by cancelling and then dismissing the dialog; the constructor's
 * argument is not kept.
 */
package com.bridabex.whiteglove.ui.adapters;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {
    DialogCancelListener(TodoClickListener todoClickListener) { }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        dialog.dismiss();
    }
}
