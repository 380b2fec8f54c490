/*
 * Handles a tap on a day summary by parsing the report's dateKey with the given format and
 * rebuilding it as an unpadded day|month|year key with a one-based month. That key is then passed
 * to the screen to show that day, and any failure is shown as a toast.
 */
package com.bridabex.whiteglove.ui.adapters;

import android.view.View;
import android.widget.Toast;

import com.bridabex.whiteglove.logic.TimeReport;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

class GoToDayClickListener implements View.OnClickListener {
	final TimesheetHost host;
	final SimpleDateFormat sdf;
	final TimeReport dayReport;
	
	GoToDayClickListener(TimesheetHost host, SimpleDateFormat sdf, TimeReport dayReport) {
	    this.host = host;
	    this.sdf = sdf;
	    this.dayReport = dayReport;
	}

	@Override
	public void onClick(View v) {
	    try {
	    	Date dstDate = sdf.parse(dayReport.dateKey);
		   	Calendar c = Calendar.getInstance();
	        c.clear();
	        c.setTime(dstDate);
	        
		   	String selectedKey = c.get(Calendar.DAY_OF_MONTH) + "|" + 
		   			(c.get(Calendar.MONTH) + 1) + "|" + c.get(Calendar.YEAR);			   	
	    	host.screen.showReportForDate(selectedKey);     
	    } catch (Exception ex) {
			Toast.makeText(host.context, "Could not go to day: " + ex.getMessage(), 
					Toast.LENGTH_LONG).show();
	    }
	}
}
