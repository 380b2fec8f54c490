/*
 * Handles a dialog button by cancelling the dialog, which fires its OnCancelListener if one is
 * set.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.content.DialogInterface;

class ReportDialogCancelListener implements DialogInterface.OnClickListener {
	ReportDialogCancelListener(EvaluationDetailsTask task) {
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
