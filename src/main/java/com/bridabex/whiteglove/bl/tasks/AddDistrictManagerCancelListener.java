/*
 * Connects the progress dialog's cancel to AddDistrictManagerTask.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.content.DialogInterface;

/**
 * Cancels the district manager task when its progress dialog is cancelled.
 */
class AddDistrictManagerCancelListener implements DialogInterface.OnCancelListener {    
	final AddDistrictManagerTask task;
	
	AddDistrictManagerCancelListener(AddDistrictManagerTask task){
		this.task = task;
    }
	
    @Override
    public void onCancel(DialogInterface dialog) {
        // false does not interrupt the thread. The background work checks isCancelled before
        // reloading the store, and onPostExecute is not called after a cancel.
        task.cancel(false);
    }
}
