/*
 * Button handler that cancels its dialog on any click, which also fires any cancel listener.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    CancelDialogListener(ManualLookupTask task) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
