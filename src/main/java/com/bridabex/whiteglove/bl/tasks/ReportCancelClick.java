package com.bridabex.whiteglove.bl.tasks;

import android.content.DialogInterface;

/**
 * The task argument is unused. A click cancels the dialog, which triggers ReportPdfCancelListener.
 */
class ReportCancelClick implements DialogInterface.OnClickListener { 
	ReportCancelClick(ReportPdfTask task) { }

	public void onClick(DialogInterface dialog, int button) { 
		dialog.cancel();
	}
}
