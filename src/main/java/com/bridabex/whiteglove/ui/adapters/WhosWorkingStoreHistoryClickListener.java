/*
 * Forwards a footer-button tap to the activity that hosts the ScheduleAdapter. That adapter's
 * context must be a WhosWorkingActivity, or the cast in onClick fails.
 */
package com.bridabex.whiteglove.ui.adapters;

import android.view.View;

import com.bridabex.whiteglove.ui.WhosWorkingActivity;

/**
 * Sends a click on the footer button to the hosting activity, which opens the FC store history.
 */
class WhosWorkingStoreHistoryClickListener implements View.OnClickListener
{
	final ScheduleAdapter adapter;
	WhosWorkingStoreHistoryClickListener(ScheduleAdapter a)
	{
		this.adapter = a;
	}
	@Override
	public void onClick(View v)
	{
		((WhosWorkingActivity)adapter.context).openFcStoreHistory();
	}
}
