/*
 * Cancels the add-owner task when its dialog is cancelled, using cancel(false) so onPostExecute is
 * skipped.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.content.DialogInterface;

class AddOwnerCancelListener implements DialogInterface.OnCancelListener {
	final AddOwnerTask task;
	AddOwnerCancelListener(AddOwnerTask task) {
		this.task = task;
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		task.cancel(false);
	}
 }
