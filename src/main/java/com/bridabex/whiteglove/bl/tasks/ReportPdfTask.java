/*
 * Downloads a time report PDF for one employee, date, week and page in the background, then opens
 * it. The constructor builds a horizontal progress dialog; setProgress forwards a percent through
 * publishProgress to onProgressUpdate, which moves the bar on the UI thread, and doInBackground
 * hands this task to downloadPdf. onPostExecute dismisses the dialog and lets the shared
 * ErrorReporter decide between an error dialog and opening the file or showing a failure toast.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.bridabex.whiteglove.logic.TimeReport;
import com.bridabex.whiteglove.core.ErrorReporter;
import com.bridabex.whiteglove.ui.TimeSheetSubmitActivity;

import java.lang.ref.WeakReference;

public class ReportPdfTask extends StubAsyncTask {
	int reportYear;
	int reportMonth;
	int reportDay;
	int employeeId;
	int weekNumber;
	int pageNumber;
	
    ProgressDialog progressDialog;
    ErrorReporter errors = new ErrorReporter();
    WeakReference<Activity> activityRef;
    
    /**
     * Both downloadPdf and openPdf use this name.
     */
    String fileName = "TimeReport.pdf";
	
	public ReportPdfTask(Context context, int reportYear, int reportMonth, int reportDay,
			int employeeId, int weekNumber, int pageNumber) {    
		
        // The context must be an Activity, or this cast throws.
        this.activityRef = new WeakReference<Activity>((Activity) context);
		
		this.reportYear = reportYear;
		this.reportMonth = reportMonth;
		this.reportDay = reportDay;		
		this.employeeId = employeeId;
		this.weekNumber = weekNumber;
		this.pageNumber = pageNumber;
		
		this.progressDialog = new ProgressDialog(this.activityRef.get());
		
		this.progressDialog.setMessage("Getting report...");
        this.progressDialog.setTitle("Processing");
        // The horizontal style shows a bar that onProgressUpdate fills, on a default scale of 0 to
        // 100.
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);        
        this.progressDialog.setCancelable(true);
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new ReportCancelClick(this));
        // Back or the Cancel button cancels the dialog, which fires ReportPdfCancelListener.
        this.progressDialog.setOnCancelListener(new ReportPdfCancelListener(this));
	}

    @Override
    public void setProgress(int percent) {
    	// May be called from the background thread; the value reaches onProgressUpdate on the UI
    	// thread.
    	this.publishProgress(percent);
    }
    
	@Override
	protected Object doInBackground(Object... params) {
        // A gone activity returns false with no error; onPostExecute finds the same null reference
        // and only dismisses the dialog.
        if (this.activityRef.get() == null) return false;

        TimeReport loader = new TimeReport(this.activityRef.get());
                        
        return loader.downloadPdf(
        	this.fileName,
        	this.reportYear,
            this.reportMonth,
            this.reportDay,
            this.employeeId,
            this.weekNumber,
            this.pageNumber,
            this,
            this.errors
        );  
    }
	
	protected void onPostExecute(Object values) {
	    Activity activity = activityRef.get();
		
		// Any live activity is treated as a TimeSheetSubmitActivity, whose destroyed flag marks a
		// closed screen.
		if (activity == null || ((TimeSheetSubmitActivity) activity).destroyed) { 
    		try { if (this.progressDialog.isShowing()) this.progressDialog.dismiss(); }
            catch(Exception e) { }
    		
			return;
		}
            
        // dismiss progress dialog
        try { if (this.progressDialog.isShowing()) this.progressDialog.dismiss(); } 
        catch(Exception e) { }

        if (this.errors.hasError()) {
        	this.errors.showDialog(activity);	        		
        }
        else {
        	// The result is read through its string form, so Boolean true or "TRUE" opens the PDF,
        	// while false, null (which becomes "null") or any other value gives the failure toast.
        	Boolean downloaded = Boolean.valueOf(String.valueOf(values));
        	
        	if (downloaded) 
        		(new TimeReport(this.activityRef.get())).openPdf(this.fileName);
        	else 
        		Toast.makeText(activity, "Sorry, there was an error getting the report", Toast.LENGTH_LONG).show();
        }
	}

	@Override
    protected void onPreExecute() {
    	this.progressDialog.show();
    }
	
	@Override
    protected void onProgressUpdate(Object... progress) {
	    Activity activity = activityRef.get();
	    
		// Progress for a gone or destroyed screen is dropped; progress[0] holds the percent passed
		// to setProgress.
		if (activity != null && ((TimeSheetSubmitActivity) activity).destroyed == false) {
			int percent = (Integer) progress[0];				
	        this.progressDialog.setProgress(percent);
		}		
    }
}
