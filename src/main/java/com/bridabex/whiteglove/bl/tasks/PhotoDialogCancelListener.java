/*
 * Handles a dialog button by cancelling the dialog, which also fires any OnCancelListener set on
 * it.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.content.DialogInterface;

class PhotoDialogCancelListener implements DialogInterface.OnClickListener {
	PhotoDialogCancelListener(SetDefaultPhotoClickListener setDefaultPhotoClickListener) {
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
