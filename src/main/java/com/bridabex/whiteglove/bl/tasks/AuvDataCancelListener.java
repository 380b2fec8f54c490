/*
 * Links cancelling the AuvDataTask progress dialog to cancelling the task.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.content.DialogInterface;

/**
 * Cancels the task without interrupting its thread. The background loops stop at their next
 * isCancelled() check.
 */
class AuvDataCancelListener implements DialogInterface.OnCancelListener {
	/**
	 * The dialog keeps this task reachable for as long as the listener is attached.
	 */
	final AuvDataTask task;

	AuvDataCancelListener(AuvDataTask task) {
		this.task = task;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		task.cancel(false);
	}
}
