/*
 * Ties the report dialog's cancel to ReportPdfTask: isCancelled turns true for the background
 * work, and AsyncTask calls onCancelled instead of onPostExecute.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.content.DialogInterface;

/**
 * Turns a dialog cancel into a task cancel.
 */
class ReportPdfCancelListener implements DialogInterface.OnCancelListener { 
    final ReportPdfTask task;
    
    ReportPdfCancelListener(ReportPdfTask task) { this.task = task; }

    public void onCancel(DialogInterface dialog) { 
        // false lets a download already in progress finish rather than interrupting it.
        this.task.cancel(false);
    }
}
