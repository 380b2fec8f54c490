/*
 * Cancels the save-store task when its dialog is cancelled, without interrupting a request already
 * in flight.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.content.DialogInterface;

class SaveStoreCancelListener implements DialogInterface.OnCancelListener {
	final SaveStoreTask task;
	SaveStoreCancelListener(SaveStoreTask task) {
		this.task = task;
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		task.cancel(false);
	}
 }
