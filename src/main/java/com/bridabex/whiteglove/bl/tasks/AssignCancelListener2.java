package com.bridabex.whiteglove.bl.tasks;

import android.content.DialogInterface;

/**
 * Cancels the district manager task when its progress dialog is cancelled.
 */
class AssignCancelListener2 implements DialogInterface.OnCancelListener {    
	final AssignDistrictManagerTask2 task;
	
	AssignCancelListener2(AssignDistrictManagerTask2 task){
		this.task = task;
    }
	
    @Override
    public void onCancel(DialogInterface dialog) {
        task.cancel(false);
    }
}
