/*
 * Dialog button handler that cancels its own dialog; the task argument is not kept.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.content.DialogInterface;

class CloseDialogListener implements DialogInterface.OnClickListener {
    CloseDialogListener(HoursSummaryTask task) {
    }

    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }}
