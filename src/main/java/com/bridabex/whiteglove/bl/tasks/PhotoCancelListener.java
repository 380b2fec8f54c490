/*
 * Cancels its EvaluationDetailsTask when the dialog it listens to is cancelled, without
 * interrupting a running background thread.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.content.DialogInterface;

class PhotoCancelListener implements DialogInterface.OnCancelListener {
	final EvaluationDetailsTask task;
	
	PhotoCancelListener(EvaluationDetailsTask parent) {
		task = parent;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		task.cancel(false);
	}
}
