/*
 * Cancels the add-manager task when its progress dialog is cancelled, without interrupting a
 * running background request.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.content.DialogInterface;

/**
 * Stops the task through cancel(false), which lets doInBackground finish but makes AsyncTask skip
 * onPostExecute.
 */
class AddManagerCancelListener implements DialogInterface.OnCancelListener {
	final AddManagerTask task;
	AddManagerCancelListener(AddManagerTask task) {
		this.task = task;
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		task.cancel(false);
	}
 }
