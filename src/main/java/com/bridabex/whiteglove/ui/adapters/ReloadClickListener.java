package com.bridabex.whiteglove.ui.adapters;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {
	final TimesheetHost host;
	
	ReloadClickListener(TimesheetHost host) {
	    this.host = host;
	}

	@Override
	public void onClick(View v) {
	    // Opens the time off screen for the week of these reports.
	    host.screen.addTimeOffWeek(host.entries);
	}
}
