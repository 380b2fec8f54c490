/*
 * Confirms moving a restaurant to a district manager. A row click opens a Yes/No dialog naming the
 * adapter's storeNumber and the row's name text, and Yes hands the clicked manager's dmId to
 * ReassignStoreOwnerConfirmListener.
 */
package com.bridabex.whiteglove.ui.adapters;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.bridabex.whiteglove.logic.DistrictManager;

class OwnerArrowClickListener implements View.OnClickListener
{
	final DistrictManagerAdapter adapter;
	final TextView nameView;
	OwnerArrowClickListener(DistrictManagerAdapter a, TextView nameView)
	{
		this.adapter = a;
		this.nameView = nameView;
	}
	@Override
	public void onClick(View v)
	{
		// The tag is the row's DistrictManager, set by DistrictManagerAdapter.getView.
		DistrictManager dm = (DistrictManager)v.getTag();
		// The id is read before the dialog shows, so Yes acts on this manager even if the row's
		// tag changes while the dialog is open.
		int ownerId = dm.dmId;
		AlertDialog.Builder alert = new AlertDialog.Builder(v.getContext());
		alert.setTitle("Reassign District Manager");
		alert.setMessage("Do you want to reassign Restaurant #" + adapter.storeNumber + " to " + nameView.getText().toString() + "?");
		alert.setNegativeButton("No", new NoReassignClickListener(this));
		alert.setPositiveButton("Yes", new ReassignStoreOwnerConfirmListener(this, ownerId));
		alert.show();
	}
}
