/*
 * Changes the user's password through a SessionManager on a background thread, behind a progress
 * dialog that cannot be cancelled. doInBackground fills the shared ErrorReporter with any errors,
 * and onPostExecute reads it to choose between an error dialog, a failure toast or success. On
 * success it clears the stored password-change-required flag, reopens the main activity when that
 * flag was set, and finishes the calling activity. The context passed in must be a
 * ChangePasswordActivity, since onPostExecute casts it.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bridabex.whiteglove.core.ErrorReporter;
import com.bridabex.whiteglove.logic.SessionManager;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;
import com.bridabex.whiteglove.ui.ChangePasswordActivity;
import com.bridabex.whiteglove.ui.WhiteGloveActivity;

import java.lang.ref.WeakReference;

public class ChangePasswordTask extends AsyncTask<Void, Object, Object> {
	ErrorReporter apiCall;
	WeakReference<Activity> activityRef;
	String currentPassword, newPassword;
	ProgressDialog progressDialog;
	
	public ChangePasswordTask(Context context, String currentPass, String newPass) {
		apiCall = new ErrorReporter();
		activityRef = new WeakReference<Activity>((Activity) context);
		currentPassword = currentPass;
		newPassword = newPass;
		
		progressDialog = new ProgressDialog(activityRef.get());
		progressDialog.setMessage("Changing password...");
		progressDialog.setTitle("");
		progressDialog.setCancelable(false);
	}
	
	protected Object doInBackground(Void... arg0) {
		// When the activity is already gone the request is skipped. onPostExecute then returns
		// early as well, because a cleared weak reference stays cleared.
		Boolean result = false;
		if (activityRef.get() != null) {
			final SessionManager session = new SessionManager(activityRef.get());
			try {
				result = session.changePassword(currentPassword, newPassword, apiCall);
			}
			catch (Exception e) {
				apiCall.setError(e, "client", -1);
			}
		}
		
		return result;
	}
	
	protected void onPreExecute() {
		progressDialog.show();
	}
	
	protected void onPostExecute(Object dummy) {
		Boolean changeSuccess = (Boolean) dummy;
		
		final Activity activity = activityRef.get();
		if (activity == null || ((ChangePasswordActivity) activity).destroyed) {
			try {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
			catch (Exception e) {
				//activity status is irrelevant.
			}
			return;
		}
		
		try {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
		catch (Exception e) {
			//activity status is irrelevant.
		}
		
		final ChangePasswordActivity changePassActivity = (ChangePasswordActivity) activity;
		
		// If this was an error, show it
		if (apiCall.hasError()) {
			// An error takes precedence over the returned Boolean: the fields are cleared and the
			// reporter's own dialog is shown.
			changePassActivity.clearFields();
			apiCall.showDialog(activity);
		}
		else {
			if (changeSuccess) {
				WhiteGlovePreferences prefs = WhiteGlovePreferences.getInstance(activity.getApplicationContext());
				// The flag is cleared before navigating. CLEAR_TOP with SINGLE_TOP reuses an
				// existing WhiteGloveActivity below this one and drops the activities above it,
				// passing pos 3.
				if (prefs.getPwdChangeRequired()) {
					prefs.setPwdChangeRequired(false);
					
					Intent intent = new Intent(activity, WhiteGloveActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("pos", 3);
					activity.startActivity(intent);
				}
				
				Toast.makeText(activity, "Password changed successfully", Toast.LENGTH_LONG).show();
				activity.finish();
			}
			else {
				changePassActivity.clearFields();
				Toast.makeText(activity, "There was an error changing the password", Toast.LENGTH_LONG).show();
			}
		}
	}
}
