/*
 * Cancels the dialog whose button was clicked; the district-manager task passed in is not stored.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.content.DialogInterface;

class ReassignCancelClickListener implements DialogInterface.OnClickListener
{
	ReassignCancelClickListener(AssignDistrictManagerTask assignDistrictManagerTask) { }

	@Override
    public void onClick(DialogInterface dialog, int id)
	{
		dialog.cancel();
    }
}
