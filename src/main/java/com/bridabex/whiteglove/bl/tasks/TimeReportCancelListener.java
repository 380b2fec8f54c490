/*
 * When the time report dialog is cancelled, asks the held TimeReportTask to cancel without
 * interrupting a background thread that is already running.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.content.DialogInterface;

class TimeReportCancelListener implements DialogInterface.OnCancelListener { 
    final TimeReportTask task;
    
    TimeReportCancelListener(TimeReportTask task) { this.task = task; }

    public void onCancel(DialogInterface dialog) { 
        this.task.cancel(false);
    }
}
