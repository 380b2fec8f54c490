/*
 * Cancelling the store-fetch dialog cancels StoreFetchTask without interrupting it, so onCancelled
 * replaces onPostExecute.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.content.DialogInterface;

class DistrictCancelListener implements DialogInterface.OnCancelListener {    
	final StoreFetchTask task;
	
	DistrictCancelListener(StoreFetchTask task){
		this.task = task;
    }
	
    @Override
    public void onCancel(DialogInterface dialog) {
        task.cancel(false);
    }
}
