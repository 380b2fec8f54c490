/*
 * Cancels its PhotoLoadTask when the watched dialog is cancelled; false leaves a running
 * background thread uninterrupted.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.content.DialogInterface;

class RestaurantCancelListener implements DialogInterface.OnCancelListener {
	final PhotoLoadTask task;
	
	RestaurantCancelListener(PhotoLoadTask parent) {
		task = parent;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		task.cancel(false);
	}
}
