/*
 * Forwards the dialog's cancel to WaiversTask with cancel(false). The cancelled flag is set and
 * the thread is not interrupted, and onCancelled then replaces onPostExecute.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.content.DialogInterface;

/**
 * Cancels the waivers task when its progress dialog is cancelled.
 */
class WaiversCancelListener implements DialogInterface.OnCancelListener {

    final WaiversTask task;

    WaiversCancelListener(WaiversTask task){
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        this.task.cancel(false);
    }
}
