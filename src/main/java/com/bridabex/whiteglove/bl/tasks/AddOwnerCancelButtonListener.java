/*
 * Cancel-button handler that calls dialog.cancel(), so the dialog's cancel listener runs just as
 * it does for the back key.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.content.DialogInterface;

class AddOwnerCancelButtonListener implements DialogInterface.OnClickListener {	
	AddOwnerCancelButtonListener(AddOwnerTask task) {
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
