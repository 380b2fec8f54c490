/*
 * Cancels the restaurant-details task when its dialog is cancelled, using cancel(false) so
 * onPostExecute is skipped.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.content.DialogInterface;

class RestaurantDetailsCancelListener implements DialogInterface.OnCancelListener {
	final RestaurantDetailsTask task;
	RestaurantDetailsCancelListener(RestaurantDetailsTask task) {
		this.task = task;
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		task.cancel(false);
	}
 }
