/*
 * Background job that exports a timesheet PDF for a date range through TimeReport.exportPdf and
 * reports whether it was sent. A non-cancelable progress dialog is shown in onPreExecute and
 * dismissed in every onPostExecute branch. Errors collected in the task's ErrorReporter take
 * precedence over the boolean result. The activity is held weakly and must be a MainActivity,
 * because onPostExecute casts it to read its destroyed flag.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bridabex.whiteglove.logic.TimeReport;
import com.bridabex.whiteglove.ui.MainActivity;

import java.lang.ref.WeakReference;

import app.common.ui.util.ActivityHelper;

public class SendTimesheetLogTask extends AsyncTask<Void, Void, Boolean> {

	WeakReference<Activity> activityRef;
	ProgressDialog progressDialog;

	String recipientEmail;
    public int index;
	public int year;
	public int month;
    public int day;
    public int endYear;
    public int endMonth;
    public String reportName;
	
	com.bridabex.whiteglove.core.ErrorReporter errorHandler;
	
	public SendTimesheetLogTask(Context context, String email, int index, int year, int month, int day, int endYear, int endMonth, String reportName) {
		errorHandler = new com.bridabex.whiteglove.core.ErrorReporter();
		this.activityRef = new WeakReference<Activity>((Activity) context);
		recipientEmail = email;
        this.index = index;
        this.year = year;
        this.month = month;
        this.day = day;
        this.endYear = endYear;
        this.endMonth = endMonth;
        progressDialog = new ProgressDialog(activityRef.get());
        progressDialog.setMessage("Processing...");
        progressDialog.setTitle("");
        progressDialog.setCancelable(false);
        this.reportName = reportName;
	}
	
	@Override
	protected void onPreExecute() {
		progressDialog.show();
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
        // A collected activity skips the export and yields false.
        if (activityRef.get() != null) {
            Boolean res = false;
            TimeReport timeReport = new TimeReport(activityRef.get());
            try {
                // The task passes itself in with the range, which is a start year, month and day
                // and an end year and month.
                res = timeReport.exportPdf(this, errorHandler, this.index, this.year, this.month, this.day, this.endYear, this.endMonth, this.reportName);
            } catch (Exception ex) {
                // Exceptions are recorded as a client error with code -1, and the result stays
                // false.
                errorHandler.setError(ex, "client", -1);
            }
            return res;
        }
		return false;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		Activity activity = activityRef.get();
        if (activity != null && !((MainActivity) activity).destroyed) {
            try { 
            	if (progressDialog.isShowing())
                    progressDialog.dismiss();
            } catch (Exception e) {
            	
            }
        	// An error dialog replaces any toast, whatever the result holds.
        	if (errorHandler.hasError()) {
        		errorHandler.showDialog(activity);
        	} else {
            	if (result) {
                	// On success the toast names recipientEmail, the address given to the
                	// constructor.
                	Toast.makeText(activity, ActivityHelper.newBuilder("Timesheet report log sent to: ").append(this.recipientEmail).toString(), Toast.LENGTH_LONG).show();
            	} else {
        			Toast.makeText(activity, "There was an error sending the Timesheet log.", Toast.LENGTH_LONG).show();
            	}
        	}
        } else {
        	try { 
            	if (progressDialog.isShowing())
                    progressDialog.dismiss();
            } catch (Exception e) {
            	
            }
        }
        
	}
    
}
