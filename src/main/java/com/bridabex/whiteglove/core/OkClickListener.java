/*
 * Listener attached to the error dialog's OK button; tapping OK just lets the dialog close.
 */
package com.bridabex.whiteglove.core;

import android.content.DialogInterface;

class OkClickListener implements DialogInterface.OnClickListener {
	OkClickListener(ErrorReporter reporter) {
	}

	public void onClick(DialogInterface dialog, int whichButton) {
	}
}
