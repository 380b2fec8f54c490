/*
 * Handles a dialog button by cancelling the dialog, which fires any cancel listener attached to
 * it.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.content.DialogInterface;

class RestaurantDialogCancelListener implements DialogInterface.OnClickListener {
	RestaurantDialogCancelListener(PhotoLoadTask task) {
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
