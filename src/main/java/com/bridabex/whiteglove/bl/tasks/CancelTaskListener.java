/*
 * Cancel listener that stops the hours-summary task when its progress dialog is cancelled, without
 * interrupting the running background thread.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.content.DialogInterface;

class CancelTaskListener implements DialogInterface.OnCancelListener {
    final HoursSummaryTask task;

    CancelTaskListener(HoursSummaryTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.task.cancel(false);
    }
}
