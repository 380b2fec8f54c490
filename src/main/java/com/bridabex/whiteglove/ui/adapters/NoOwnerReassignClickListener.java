/*
 * No-button handler for the owner reassignment dialog; it ignores its parent argument and does
 * nothing.
 */
package com.bridabex.whiteglove.ui.adapters;

import android.content.DialogInterface;

class NoOwnerReassignClickListener implements DialogInterface.OnClickListener
{
	NoOwnerReassignClickListener(OwnerReassignClickListener parent)
	{
	}
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		//do nothing
	}
}
