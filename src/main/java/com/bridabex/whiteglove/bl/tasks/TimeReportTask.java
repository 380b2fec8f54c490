/*
 * Fetches an employee's time reports for a date range in the background and hands them to the
 * timesheet fragment of the screen that started the task. doInBackground fills the loader field
 * through fetchReport and, for supervisors, loads field consultants into timeOffs. onPostExecute
 * reads both fields and the shared ErrorReporter on the UI thread. With summaryOnly the fragment
 * gets a period report; otherwise it gets the loader and a per-day pager. The dialog built in the
 * constructor is shown in onPreExecute and dismissed in onPostExecute.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bridabex.whiteglove.logic.FieldConsultant;
import com.bridabex.whiteglove.logic.TimeReport;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;
import com.bridabex.whiteglove.core.ErrorReporter;
import com.bridabex.whiteglove.ui.TimeSheetsFragment;
import com.bridabex.whiteglove.ui.TimesheetWhosWorkingActivity;
import com.bridabex.whiteglove.ui.WhiteGloveActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class TimeReportTask extends AsyncTask<Void, Void, Object> {
	public int employeeId;
	public int startYear;
	public int startMonth;
	public int startDay;
	public int endYear;
	public int endMonth;
	public int endDay;
	/**
	 * Chooses between showPeriodReport and the day pager in onPostExecute.
	 */
	public Boolean summaryOnly;
	
    ProgressDialog progressDialog;
	/**
	 * Set in doInBackground and given to the fragment as reportData only when summaryOnly is
	 * false.
	 */
	TimeReport loader;
    WhiteGlovePreferences settings;
    ErrorReporter errors = new ErrorReporter();
    WeakReference<Activity> activityRef;
    /**
     * Loaded only for supervisors and null otherwise; passed to setBcList.
     */
    List<FieldConsultant> timeOffs;
    
	public TimeReportTask(int employeeId, Context context, int startYear, int startMonth, 
			int startDay, int endYear, int endMonth, int endDay, Boolean summaryOnly) {    
		
        this.activityRef = new WeakReference<Activity>((Activity) context);
		
		this.startYear = startYear;
		this.startMonth = startMonth;
		this.startDay = startDay;
		this.endYear = endYear;
		this.endMonth = endMonth;
		this.endDay = endDay;
		this.summaryOnly = summaryOnly;
		this.employeeId = employeeId;
	    // Settings come from the application context.
	    this.settings = WhiteGlovePreferences.getInstance(context.getApplicationContext());		
		
		this.progressDialog = new ProgressDialog(this.activityRef.get());
		
		this.progressDialog.setMessage("Getting time report...");
        this.progressDialog.setTitle("Processing");
        this.progressDialog.setCancelable(true);
        this.progressDialog.setCanceledOnTouchOutside(false);
        // The Cancel button also restores the fragment's date; Back only cancels the task through
        // the listener.
        this.progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new TimeReportCancelClick(this));
        this.progressDialog.setOnCancelListener(new TimeReportCancelListener(this));
	}
	
	@Override
	protected Object doInBackground(Void... params) {
        LinkedHashMap<String, TimeReport> result = null;
        
        try {
            // A gone activity returns null with no error; onPostExecute then finds the same null
            // reference and only dismisses the dialog.
            if (this.activityRef.get() == null) return null;

            this.loader = new TimeReport(this.activityRef.get());
                            
            result = this.loader.fetchReport(
        		this.employeeId,
                this,
                this.errors,
                this.startYear,
                this.startMonth,
                this.startDay,
                this.endYear,
                this.endMonth,
                this.endDay,
                this.summaryOnly);  
                    
            // A fetch error skips the consultant load; an error from loadFieldConsultants keeps
            // result but still sends onPostExecute to its error branch.
            if (this.errors.hasError()) return null;
            
            if (this.settings.getIsSupervisor())
        		this.timeOffs = (new FieldConsultant()).loadFieldConsultants(this.activityRef.get(), this.errors);
        }
        catch (Exception e) {
        	// Exceptions become a client error with code -1; result keeps whatever fetchReport
        	// returned before the throw.
        	this.errors.setError(e, "client", -1);
        }		
        
        return result;		        
    }
	
	protected void onPostExecute(Object values) {
		// fetchReport returns a LinkedHashMap, which is a HashMap, so the cast holds and the
		// insertion order is kept.
		HashMap<String, TimeReport> result = (HashMap<String, TimeReport>) values;        
		TimeSheetsFragment frag;
		Activity activity = activityRef.get();
	    Boolean closed = false;
	    
	    // Both screen types report closure through destroyed; any non-WhiteGloveActivity is cast
	    // to TimesheetWhosWorkingActivity.
	    if (activity instanceof WhiteGloveActivity)
	    	closed = ((WhiteGloveActivity) activity).destroyed;
        else if (activity != null)
        	closed = ((TimesheetWhosWorkingActivity) activity).destroyed;
        	
        
		if (activity == null || closed) { 
    		try { if (this.progressDialog.isShowing()) this.progressDialog.dismiss(); }
            catch(Exception e) { }
    		
			return;
		}
            
		boolean onMain = activity instanceof WhiteGloveActivity;
		if (onMain)
			frag = ((WhiteGloveActivity) activity).timesheetFragment;
		else
			frag = ((TimesheetWhosWorkingActivity) activity).whosWorkingFragment;
        
        if (this.errors.hasError()) {
        	// dismiss progress dialog
        	try { if (this.progressDialog.isShowing()) this.progressDialog.dismiss(); } 
            catch(Exception e) { }
            
            // On an error, only the main screen calls restoreDate, as the Cancel button does.
            if (onMain)
	        	frag.restoreDate();            
        	this.errors.showDialog(activity);	        		
        }
        else if (this.summaryOnly) {
        	if (this.settings.getIsSupervisor()) 
        		frag.setBcList(this.timeOffs);        	        	
        	
        	frag.showPeriodReport(result);
        }
        else {
        	frag.reportData = this.loader;
        	
        	if (this.settings.getIsSupervisor()) 
        		frag.setBcList(this.timeOffs);
        	
        	// An empty map shows this toast and still builds the pager.
        	if (result.size() == 0)
                Toast.makeText(activity, "No time reports are available", Toast.LENGTH_LONG).show();
        		
    		frag.showDayPager(result);
    		frag.backupDate();
    		frag.updateDayHeader();	
    		frag.setupWeeklyPager();
        }
        
        // dismiss progress dialog
        try { if (this.progressDialog.isShowing()) this.progressDialog.dismiss(); } 
        catch(Exception e) { }
	}

	@Override
    protected void onPreExecute() {
    	this.progressDialog.show();
    }        
}
