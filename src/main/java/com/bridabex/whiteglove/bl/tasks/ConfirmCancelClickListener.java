/*
 * Cancels the dialog whose button was clicked; the comments task given to the constructor is
 * ignored.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.content.DialogInterface;

class ConfirmCancelClickListener implements DialogInterface.OnClickListener
{
	ConfirmCancelClickListener(CustomerCommentsTask customerCommentsTask) { }

	@Override
    public void onClick(DialogInterface dialog, int id)
	{
		dialog.cancel();
    }
}
