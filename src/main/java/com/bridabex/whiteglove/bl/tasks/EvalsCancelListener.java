/*
 * Cancelling the evaluations dialog cancels EvalsLoadTask without interrupting it. If the activity
 * is still referenced, it also reverts the selection on StoreHistoryFCActivity.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.content.DialogInterface;

import com.bridabex.whiteglove.ui.StoreHistoryFCActivity;

class EvalsCancelListener implements DialogInterface.OnCancelListener {    
	final EvalsLoadTask task;
	
	EvalsCancelListener(EvalsLoadTask task){
		this.task = task;
    }
	
    @Override
    public void onCancel(DialogInterface dialog) {
        task.cancel(false);
        if(task.contextRef.get() != null){
        	((StoreHistoryFCActivity)task.contextRef.get()).revertSelection();
        }
    }
}
