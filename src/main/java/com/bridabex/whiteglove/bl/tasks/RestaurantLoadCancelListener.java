/*
 * Holds the task it was made for and forwards the dialog's cancel to it; AsyncTask then skips
 * onPostExecute and runs onCancelled once the background work returns.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog by back press passes cancel(false), so a running load is flagged
 * cancelled but its thread is not interrupted.
 */
class RestaurantLoadCancelListener implements DialogInterface.OnCancelListener {
	final RestaurantLoadTask task;
	
	RestaurantLoadCancelListener(RestaurantLoadTask task) {
		this.task = task;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		task.cancel(false);
		
	}}
