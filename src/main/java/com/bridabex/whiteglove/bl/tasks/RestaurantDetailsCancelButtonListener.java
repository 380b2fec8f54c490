/*
 * Cancel-button handler that calls dialog.cancel(), so the dialog's cancel listener runs as it
 * does for the back key.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.content.DialogInterface;

class RestaurantDetailsCancelButtonListener implements DialogInterface.OnClickListener {
	RestaurantDetailsCancelButtonListener(RestaurantDetailsTask task) {
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
