/*
 * Yes-button handler that calls reassignOwner on the hosting activity with the owner id captured
 * when the dialog was built.
 */
package com.bridabex.whiteglove.ui.adapters;

import android.content.DialogInterface;

import com.bridabex.whiteglove.ui.ReassignStoreOwnerActivity;

class ReassignOwnerConfirmListener implements DialogInterface.OnClickListener
{
	final int ownerId;
	final OwnerReassignClickListener parent;
	ReassignOwnerConfirmListener(OwnerReassignClickListener parent, int ownerId)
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
		((ReassignStoreOwnerActivity)parent.adapter.context).reassignOwner(ownerId);
	}
}
