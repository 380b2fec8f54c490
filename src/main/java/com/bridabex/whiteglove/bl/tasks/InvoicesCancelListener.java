/*
 * Cancels the invoice fetch when its dialog is cancelled, and AsyncTask then skips onPostExecute.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.content.DialogInterface;

class InvoicesCancelListener implements DialogInterface.OnCancelListener {
	final InvoicesFetchTask task;
	InvoicesCancelListener(InvoicesFetchTask task) {
		this.task = task;
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		task.cancel(false);
	}
 }
