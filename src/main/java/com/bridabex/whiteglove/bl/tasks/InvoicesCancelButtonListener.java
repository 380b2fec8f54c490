/*
 * Cancel-button handler that resets the inspections fragment's month picker, then cancels the
 * dialog so that InvoicesCancelListener stops the task.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.content.DialogInterface;

import com.bridabex.whiteglove.ui.WhiteGloveActivity;

class InvoicesCancelButtonListener implements DialogInterface.OnClickListener {
	final InvoicesFetchTask task;
	InvoicesCancelButtonListener(InvoicesFetchTask task) {
		this.task = task;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		((WhiteGloveActivity)task.activityRef.get()).inspectionsFragment.resetMonthPicker();
		dialog.cancel();
	}
}
