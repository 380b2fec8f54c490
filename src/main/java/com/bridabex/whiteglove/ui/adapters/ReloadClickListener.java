package com.bridabex.whiteglove.ui.adapters;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {
	final TimesheetHost host;
	
	ReloadClickListener(TimesheetHost host) {
	    this.host = host;
	}

	@Override
	public void onClick(View v) {
	    // Reloads all currently loaded reports.
	    host.controller.reloadDays(host.reports);
	}
}
