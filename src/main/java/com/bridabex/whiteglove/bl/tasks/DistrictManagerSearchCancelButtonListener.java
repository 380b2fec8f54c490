/*
 * Cancel-button handler that calls dialog.cancel(), which in turn triggers the dialog's cancel
 * listener.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.content.DialogInterface;

class DistrictManagerSearchCancelButtonListener implements DialogInterface.OnClickListener {	
	DistrictManagerSearchCancelButtonListener(DistrictManagerSearchTask task) {
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
