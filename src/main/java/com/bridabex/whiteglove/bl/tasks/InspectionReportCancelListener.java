/*
 * Links cancelling the report's progress dialog to cancelling ReportTask.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.content.DialogInterface;

/**
 * Stops the report download when its dialog is cancelled, letting the download check cancellation
 * itself.
 */
class InspectionReportCancelListener implements DialogInterface.OnCancelListener {

    /**
     * The task is held for as long as the dialog keeps this listener.
     */
    final ReportTask task;

    InspectionReportCancelListener(ReportTask task){
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // false leaves the thread uninterrupted, and onPostExecute is not called once the task is
        // cancelled.
        task.cancel(false);
    }

}
