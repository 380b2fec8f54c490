/*
 * Cancelling the coordinates dialog cancels its task without interrupting the thread, so
 * onCancelled replaces onPostExecute.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.content.DialogInterface;

class CoordsCancelListener implements DialogInterface.OnCancelListener {    
	final CoordinatesUpdateTask task;
	
	CoordsCancelListener(CoordinatesUpdateTask task){
		this.task = task;
    }
	
    @Override
    public void onCancel(DialogInterface dialog) {
        task.cancel(false);
    }
}
