/*
 * Turns the dialog's Cancel button into a dialog cancel.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.content.DialogInterface;

/**
 * The constructor ignores the task. The button only cancels the dialog, which fires
 * WaiversCancelListener.
 */
class LocatorCancelButtonListener implements DialogInterface.OnClickListener {
	LocatorCancelButtonListener(WaiversTask task) {
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Cancelling the dialog also dismisses it.
		dialog.cancel();
	}
}
