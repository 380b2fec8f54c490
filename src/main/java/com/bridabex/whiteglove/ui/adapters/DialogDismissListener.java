/*
 * Dismisses a dialog once it is cancelled; the listener passed to the constructor is ignored.
 */
package com.bridabex.whiteglove.ui.adapters;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnCancelListener {
    DialogDismissListener(TodoClickListener todoClickListener) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }
}
