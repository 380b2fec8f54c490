/*
 * Closes the given dialog when its view is clicked. The time sheets fragment argument is accepted
 * but never stored.
 */
package com.bridabex.whiteglove.ui;

import android.app.Dialog;
import android.view.View;

class DismissDialogClickListener implements View.OnClickListener {
    final Dialog dialog;

    DismissDialogClickListener(TimeSheetsFragment itemActionHandler, Dialog dialog2) {
        this.dialog = dialog2;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
