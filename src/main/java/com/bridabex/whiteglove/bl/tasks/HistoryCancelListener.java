/*
 * Links cancelling a progress dialog to cancelling its AsyncTask.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.content.DialogInterface;
import android.os.AsyncTask;

/**
 * Cancelling the progress dialog cancels its task, so no result is shown afterwards.
 */
class HistoryCancelListener implements DialogInterface.OnCancelListener {
    final AsyncTask<?, ?, ?> task;

    HistoryCancelListener(AsyncTask<?, ?, ?> task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // true also interrupts the background thread, and AsyncTask then calls onCancelled instead
        // of onPostExecute.
        task.cancel(true);
    }
}
