/*
 * Turns the history dialog's Cancel button into a dialog cancel.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.content.DialogInterface;
import android.os.AsyncTask;

/**
 * The progress dialog's Cancel button: cancels the dialog so its OnCancelListener stops the task.
 */
class HistoryCancelButtonListener implements DialogInterface.OnClickListener {
    /**
     * The task argument is not stored.
     */
    HistoryCancelButtonListener(AsyncTask<?, ?, ?> task) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // This also dismisses the dialog and fires the dialog's OnCancelListener.
        dialog.cancel();
    }
}
