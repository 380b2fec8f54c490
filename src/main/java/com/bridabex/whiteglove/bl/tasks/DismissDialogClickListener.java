/*
 * View click handler that dismisses the given photo action dialog; the long-press dialog's Cancel
 * button uses it.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.app.Dialog;
import android.view.View;

class DismissDialogClickListener implements View.OnClickListener {
    final Dialog dialog;

    DismissDialogClickListener(PhotoLongClickListener listener, Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
