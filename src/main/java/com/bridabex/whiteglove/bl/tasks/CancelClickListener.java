/*
 * Negative-button handler that cancels its own dialog, which also triggers that dialog's cancel
 * listener.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

	CancelClickListener(AuvDataTask dataTask) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

}
