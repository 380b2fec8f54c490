/*
 * Background job that asks the server, through TimeReport.requestSupervisorPdf, to email a
 * timesheet report while a blocking progress dialog shows. The constructor builds the dialog and
 * onPreExecute shows it. doInBackground makes the request off the UI thread, and onPostExecute
 * dismisses the dialog and reports the outcome as an error dialog or a toast. Failures are
 * collected in the task's own ErrorReporter rather than thrown, and the activity is held only
 * weakly.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bridabex.whiteglove.logic.TimeReport;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;
import com.bridabex.whiteglove.ui.MainActivity;

import java.lang.ref.WeakReference;

import app.common.ui.util.ActivityHelper;

public class EmailTimesheetLogTask extends AsyncTask<Void, Void, Boolean> {

	WeakReference<Activity> activityRef;
	ProgressDialog progressDialog;
	public int index;
    public String reportName;
    public String employeeEmail;
    public String reportDate;
	
	com.bridabex.whiteglove.core.ErrorReporter errorHandler;
	
	/**
	 * The context must be an Activity, and onPostExecute later casts it to MainActivity.
	 */
	public EmailTimesheetLogTask(Context context, int index, String reportName, String employeeEmail, String reportDate) {
		errorHandler = new com.bridabex.whiteglove.core.ErrorReporter();
		this.activityRef = new WeakReference<Activity>((Activity) context);
		this.index = index;
        this.reportName = reportName;
        this.employeeEmail = employeeEmail;
        progressDialog = new ProgressDialog(activityRef.get());
        progressDialog.setMessage("Processing...");
        progressDialog.setTitle("");
        progressDialog.setCancelable(false);
        this.reportDate = reportDate;
	}
	
	@Override
	protected void onPreExecute() {
		progressDialog.show();
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
        // If the activity has been collected, nothing is requested and the result is false.
        if (activityRef.get() != null) {
            Boolean res = false;
            TimeReport timeReport = new TimeReport(activityRef.get());
            try {
                res = timeReport.requestSupervisorPdf(errorHandler, this.index, this.reportName, this.employeeEmail, this.reportDate);
            } catch (Exception ex) {
                // Any exception becomes a client error with code -1, and res stays false.
                errorHandler.setError(ex, "client", -1);
            }
            return res;
        }
		return false;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		Activity activity = activityRef.get();
        // The destroyed flag keeps toasts and dialogs off a screen that is going away; the else
        // branch still dismisses the progress dialog.
        if (activity != null && !((MainActivity) activity).destroyed) {
            try { 
            	if (progressDialog.isShowing())
            		progressDialog.dismiss(); 
            } catch (Exception e) {
            	
            }
        	// A recorded error takes precedence over the boolean result.
        	if (errorHandler.hasError()) {
        		errorHandler.showDialog(activity);
        	} else {
            	if (result) {
            		// The toast names the address stored in preferences, not the employeeEmail
            		// given to the constructor.
            		WhiteGlovePreferences appPreferences = WhiteGlovePreferences.getInstance(activity.getApplicationContext());
            		Toast.makeText(activity, ActivityHelper.newBuilder("Timesheet report log sent to: ").append(appPreferences.getFcEmail()).toString(), Toast.LENGTH_LONG).show();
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
