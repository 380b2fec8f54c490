package com.bridabex.whiteglove.ui.adapters;

import android.view.View;

class AddTimeOffWeekClickListener implements View.OnClickListener {
	final TimesheetHost host;
	
	AddTimeOffWeekClickListener(TimesheetHost host) {
	    this.host = host;
	}

	@Override
	public void onClick(View v) {
	    // Opens the time off screen for the week of these reports.
	    host.screen.addTimeOffWeek(host.entries);
	}
}
