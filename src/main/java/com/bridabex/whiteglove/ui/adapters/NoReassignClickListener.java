/*
 * No-button handler for the district manager reassignment dialog; it ignores its parent argument
 * and changes nothing.
 */
package com.bridabex.whiteglove.ui.adapters;

import android.content.DialogInterface;

class NoReassignClickListener implements DialogInterface.OnClickListener
{
	NoReassignClickListener(OwnerArrowClickListener parent)
	{
	}
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		//do nothing
	}
}
