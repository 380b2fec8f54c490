/*
 * Dialog button handler for No on the delete-photo prompt that only cancels the dialog.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    DismissDialogListener(DeletePhotoClickListener photoClickListener) {
    }

    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }}
