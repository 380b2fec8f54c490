/*
 * Links cancelling the manual lookup's progress dialog to cancelling ManualLookupTask. Once
 * cancelled, the task's onPostExecute is not called, so no result is shown.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.content.DialogInterface;

class ManualLookupCancelListener implements DialogInterface.OnCancelListener {
    /**
     * The task is held for as long as the dialog keeps this listener.
     */
    final ManualLookupTask task;

    ManualLookupCancelListener(ManualLookupTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // false lets a running lookup finish before cancellation takes effect.
        task.cancel(false);
    }
}
