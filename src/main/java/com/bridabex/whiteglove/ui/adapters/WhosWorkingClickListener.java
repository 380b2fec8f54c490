package com.bridabex.whiteglove.ui.adapters;

import android.view.View;

import com.bridabex.whiteglove.ui.WhosWorkingActivity;

/**
 * Sends a click on the footer button to the hosting activity's location permission check.
 */
class WhosWorkingClickListener implements View.OnClickListener
{
	final ScheduleAdapter adapter;
	WhosWorkingClickListener(ScheduleAdapter a)
	{
		this.adapter = a;
	}
	@Override
	public void onClick(View v)
	{
		((WhosWorkingActivity)adapter.context).checkLocationPermission();
	}
}
