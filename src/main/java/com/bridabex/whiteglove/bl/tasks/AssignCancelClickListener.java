/*
 * Cancels the dialog whose button was clicked; the task passed to the constructor is not kept.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.content.DialogInterface;

class AssignCancelClickListener implements DialogInterface.OnClickListener
{
	AssignCancelClickListener(ReassignOwnerTask reassignOwnerTask) { }

	@Override
    public void onClick(DialogInterface dialog, int id)
	{
		dialog.cancel();
    }
}
