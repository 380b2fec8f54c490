/*
 * Encrypts or decrypts an inspection report file in the background, behind a non-cancellable wait
 * dialog, and then opens the report. The operation string picks the direction: "encrypt" writes
 * reportFile into encryptedFile and "decrypt" writes encryptedFile back into reportFile, both
 * through SessionManager. onPostExecute dismisses the dialog and shows the recorded error, calls
 * report.openReport on success, or otherwise shows a failure toast.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bridabex.whiteglove.logic.InspectionReport;
import com.bridabex.whiteglove.logic.SessionManager;
import com.bridabex.whiteglove.core.ErrorReporter;
import com.bridabex.whiteglove.ui.MainActivity;

import java.lang.ref.WeakReference;

public class EncryptionTask extends AsyncTask<Void, Void, Object> {
	ErrorReporter errorHandler = new ErrorReporter();
	
	InspectionReport report;
	WeakReference<Activity> activityRef;
	ProgressDialog progressDialog;
	String operation;
		    
	public EncryptionTask(Context context, InspectionReport report, String operation){           
		this.activityRef = new WeakReference<Activity>((Activity) context);
		this.operation = operation;
		this.report = report;
		
		progressDialog = new ProgressDialog(activityRef.get());
		progressDialog.setMessage("Please wait...");
		progressDialog.setTitle("");
		// There is no Cancel button or cancel listener, so the user cannot stop the task from this
		// dialog.
		progressDialog.setCancelable(false);
	}

	@Override
	protected Object doInBackground(Void... args) {
		Boolean success = false;		
		
		try {                 			
			SessionManager sessionManager = new SessionManager(this.activityRef.get());					
			// Matching ignores case; any other operation value runs neither branch and still sets
			// success to true.
			if(operation.equalsIgnoreCase("encrypt")){
				sessionManager.encryptFile(report.reportFile.getAbsolutePath(), report.encryptedFile.getAbsolutePath());			
			} else if(operation.equalsIgnoreCase("decrypt")){
				sessionManager.decryptFile(report.encryptedFile.getAbsolutePath(), report.reportFile.getAbsolutePath());
			}
			success = true;
		} catch (Exception e) {			
			errorHandler.setError(e, 
					"client", 
					-1);
		}

        return success;
	}

	 @Override
     protected void onPostExecute(Object result) {
		 Boolean success = (Boolean)result;		 
		 Activity target = activityRef.get();
		 // The cast to MainActivity ties this task to that activity; any other host throws
		 // ClassCastException here.
		 if (target == null || ((MainActivity) target).destroyed) {
			 try { if (progressDialog.isShowing()) { progressDialog.dismiss(); } } catch(Exception e) {}			 
			 return;
		 }
		 
		 try { if (progressDialog.isShowing()) { progressDialog.dismiss(); } } catch(Exception e) {}
		 
		 if (errorHandler.hasError()) {			 			 
			 errorHandler.showDialog(target);
		 } else if(success){				 		 
			 report.openReport();			 
		 } else {
			 Toast.makeText(target, "Sorry, there was an error getting the report", Toast.LENGTH_LONG).show();
		 }
		
		 
     }

	@Override
    protected void onPreExecute() {
		 progressDialog.show();		 
    }
}
