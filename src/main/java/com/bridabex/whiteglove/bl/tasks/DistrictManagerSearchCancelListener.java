/*
 * Cancels the district-manager search task when its dialog is cancelled, passing false so the
 * running work is not interrupted.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.content.DialogInterface;

class DistrictManagerSearchCancelListener implements DialogInterface.OnCancelListener {
	final DistrictManagerSearchTask task;
	DistrictManagerSearchCancelListener(DistrictManagerSearchTask task) {
		this.task = task;
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		task.cancel(false);
	}
 }
