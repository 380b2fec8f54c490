package com.bridabex.whiteglove.bl.tasks;

import android.content.DialogInterface;

/**
 * Cancels the task without interrupting its thread. The background loops stop at their next
 * isCancelled() check.
 */
class TaskCancelListener implements DialogInterface.OnCancelListener {
	final AuvDataTask task;

	TaskCancelListener(AuvDataTask task) {
		this.task = task;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		task.cancel(false);
	}
}
