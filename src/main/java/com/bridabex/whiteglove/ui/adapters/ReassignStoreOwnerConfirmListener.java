/*
 * Yes-button handler for the district manager dialog; it calls removeOwner on the hosting activity
 * with the id captured when the dialog was built.
 */
package com.bridabex.whiteglove.ui.adapters;

import android.content.DialogInterface;

import com.bridabex.whiteglove.ui.ReassignStoreOwnerActivity;

class ReassignStoreOwnerConfirmListener implements DialogInterface.OnClickListener
{
	final int ownerId;
	final OwnerArrowClickListener parent;
	ReassignStoreOwnerConfirmListener(OwnerArrowClickListener parent, int ownerId)
	{
		this.parent = parent;
		this.ownerId = ownerId;
	}
	/**
	 * The adapter's context must be a ReassignStoreOwnerActivity, or this cast throws
	 * ClassCastException.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		((ReassignStoreOwnerActivity)parent.adapter.context).removeOwner(ownerId);
	}
}
