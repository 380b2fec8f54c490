/*
 * Opens the timesheet submit screen with the first and last of the host's reports as the start and
 * end of the period, each dateKey reformatted for display.
 */
package com.bridabex.whiteglove.ui.adapters;

import android.content.Intent;
import android.view.View;

import com.bridabex.whiteglove.logic.TimeReport;
import com.bridabex.whiteglove.ui.TimeSheetSubmitActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

class SubmitTimesheetClickListener implements View.OnClickListener {
	final TimesheetHost host;
	final SimpleDateFormat sdf;
	
	SubmitTimesheetClickListener(TimesheetHost host, SimpleDateFormat sdf) {
	    this.host = host;
	    this.sdf = sdf;	    
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(host.context, TimeSheetSubmitActivity.class);

		// Assumes entries is non-empty and ordered by date; an empty list throws here.
		TimeReport sunday = host.entries.get(0);
		TimeReport friday = host.entries.get(host.entries.size() - 1);
		
		SimpleDateFormat format = new SimpleDateFormat("EEE, MMM dd, yyyy,", Locale.US);
		
		try {
			// If either dateKey fails to parse, the stack trace is logged and the activity still
			// starts, possibly without one or both extras.
			intent.putExtra("start", format.format(sdf.parse(sunday.dateKey)));
			intent.putExtra("end", format.format(sdf.parse(friday.dateKey)));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		host.context.startActivity(intent);
	}
}
