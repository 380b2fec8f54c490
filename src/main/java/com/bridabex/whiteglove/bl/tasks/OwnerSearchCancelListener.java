/*
 * Cancels its OwnerSearchTask when the progress dialog is cancelled; false lets a running
 * background call finish instead of interrupting it.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.content.DialogInterface;

class OwnerSearchCancelListener implements DialogInterface.OnCancelListener {
	final OwnerSearchTask task;
	
	OwnerSearchCancelListener(OwnerSearchTask parent) {
		task = parent;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		task.cancel(false);
	}
}
