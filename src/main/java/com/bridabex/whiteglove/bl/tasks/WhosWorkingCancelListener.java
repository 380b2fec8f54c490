/*
 * Cancels the owning task when its dialog is cancelled; false lets a running background step
 * finish uninterrupted.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.content.DialogInterface;

class WhosWorkingCancelListener implements DialogInterface.OnCancelListener {

    final WhosWorkingTask task;

    WhosWorkingCancelListener(WhosWorkingTask task){
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        task.cancel(false);
    }

}
