/*
 * Confirms moving a restaurant to a store owner. A row click opens a Yes/No dialog naming the
 * adapter's title and the row's name text, and Yes passes the tag's storeOwnerId to
 * ReassignOwnerConfirmListener.
 */
package com.bridabex.whiteglove.ui.adapters;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.bridabex.whiteglove.logic.StoreOwner;

class OwnerReassignClickListener implements View.OnClickListener
{
	final StoreOwnerAdapter adapter;
	final TextView nameView;
	OwnerReassignClickListener(StoreOwnerAdapter a, TextView nameView)
	{
		this.adapter = a;
		this.nameView = nameView;
	}
	@Override
	public void onClick(View v)
	{
		// The clicked view must carry a StoreOwner tag; a tag of another type throws
		// ClassCastException, and a missing tag fails on the storeOwnerId read.
		StoreOwner owner = (StoreOwner)v.getTag();
		int ownerId = owner.storeOwnerId;
		AlertDialog.Builder alert = new AlertDialog.Builder(v.getContext());
		alert.setTitle("Reassign Owner");
		alert.setMessage("Do you want to reassign Restaurant #" + adapter.title + " to " + nameView.getText().toString() + "?");
		alert.setNegativeButton("No", new NoOwnerReassignClickListener(this));
		alert.setPositiveButton("Yes", new ReassignOwnerConfirmListener(this, ownerId));
		alert.show();
	}
}
