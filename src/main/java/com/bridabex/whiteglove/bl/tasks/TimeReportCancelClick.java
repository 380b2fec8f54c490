/*
 * Handles the Cancel button of the time report dialog. It cancels the dialog, which cancels the
 * task through TimeReportCancelListener, and then asks the screen's timesheet fragment to
 * restoreDate.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.app.Activity;
import android.content.DialogInterface;

import com.bridabex.whiteglove.ui.TimeSheetsFragment;
import com.bridabex.whiteglove.ui.TimesheetWhosWorkingActivity;
import com.bridabex.whiteglove.ui.WhiteGloveActivity;

class TimeReportCancelClick implements DialogInterface.OnClickListener { 
    final TimeReportTask task;
    
    TimeReportCancelClick(TimeReportTask task) { this.task = task; }

    public void onClick(DialogInterface dialog, int button) { 
        dialog.cancel();
        
    	Activity activity = this.task.activityRef.get();
    	
    	// A gone activity leaves no fragment to restore, though the dialog is still cancelled.
    	if (activity == null) return;
    	
    	TimeSheetsFragment frag;
    	// WhiteGloveActivity supplies timesheetFragment; any other activity is cast to
    	// TimesheetWhosWorkingActivity for whosWorkingFragment.
    	if (activity instanceof WhiteGloveActivity) 
    		frag = ((WhiteGloveActivity) activity).timesheetFragment;
    	else
    		frag = ((TimesheetWhosWorkingActivity) activity).whosWorkingFragment;
        
        if (frag != null)
	    	frag.restoreDate();
    }
}
