/*
 * Requests a password reset email for the given address through SessionManager, in the background
 * behind a non-cancellable dialog. doInBackground returns the Boolean from resetPassword, or false
 * when the activity is gone or an exception was recorded. onPostExecute dismisses the dialog and
 * shows the error dialog, a toast naming the email on success, or a generic failure toast.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bridabex.whiteglove.logic.SessionManager;
import com.bridabex.whiteglove.core.ErrorReporter;
import com.bridabex.whiteglove.ui.LoginActivity;

import java.lang.ref.WeakReference;

public class PasswordResetTask extends AsyncTask<Void, Void, Object> {
	ErrorReporter errorHandler = new ErrorReporter();
	
	WeakReference<Activity> activityRef;
	ProgressDialog progressDialog;
	String email;
		
	public PasswordResetTask(Context context, String email){           
		this.activityRef = new WeakReference<Activity>((Activity) context);
		this.email = email;
				
		this.progressDialog = new ProgressDialog(activityRef.get());		
		progressDialog.setMessage("Processing...");
        progressDialog.setTitle("");
        progressDialog.setCancelable(false);
	}
	
	@Override
	protected Object doInBackground(Void... args) {
		Boolean success = false;
				
		// With no activity left to build SessionManager from, nothing is sent and the result stays
		// false.
		if(this.activityRef.get() != null){
			SessionManager sessionManager = new SessionManager(this.activityRef.get());
			
	        try {                 			
				success = sessionManager.resetPassword(this.email, errorHandler);								
			} catch (Exception e) {			
				errorHandler.setError(e, 
						"client", 
						-1);
			}
        	
        }

        return success;
	}

	 @Override
     protected void onPostExecute(Object result) {
		 Boolean success = (Boolean)result;
		 		 
		 Activity target = activityRef.get();
		 // The cast ties this task to LoginActivity.
		 if (target == null || ((LoginActivity) target).destroyed) {
			 try { if (progressDialog.isShowing()) { progressDialog.dismiss(); } } catch(Exception e) {}
			 return;
		 }
		 
		 try { if (progressDialog.isShowing()) { progressDialog.dismiss(); } } catch(Exception e) {}
		 
		 // A recorded error wins over the success flag; otherwise the Boolean alone picks which
		 // toast appears.
		 if (errorHandler.hasError()) {
			 errorHandler.showDialog(target);
		 } else {
			 if(success){
				 Toast.makeText(target, "Password reset email sent to: " + this.email , Toast.LENGTH_LONG).show();
			 } else {
				 Toast.makeText(target, "There was an error sending the password reset request." , Toast.LENGTH_LONG).show();
			 } 
		 }
		
		 
     }

	@Override
    protected void onPreExecute() {
		 progressDialog.show();		 
    }
}
