/*
 * Handles the Cancel button by cancelling the dialog, which in turn fires the dialog's
 * OnCancelListener.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.content.DialogInterface;

class OwnerSearchDialogCancelListener implements DialogInterface.OnClickListener {
	OwnerSearchDialogCancelListener(OwnerSearchTask task) {
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
