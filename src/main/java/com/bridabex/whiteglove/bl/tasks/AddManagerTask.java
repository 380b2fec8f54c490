/*
 * Adds a manager for one store on the server and then reloads that store, running the network work
 * off the UI thread behind a cancelable progress dialog. The constructor builds the dialog,
 * onPreExecute shows it, doInBackground posts the manager and fetches fresh store data, and
 * onPostExecute dismisses the dialog. It then either shows the collected error or hands the
 * reloaded store to ReassignStoreOwnerActivity.returnSession. The error reporter field carries
 * failures from the background thread to the UI thread, while the result object carries only the
 * store.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.bridabex.whiteglove.core.ApiClient;
import com.bridabex.whiteglove.core.ErrorReporter;
import com.bridabex.whiteglove.logic.Store2;
import com.bridabex.whiteglove.ui.ReassignStoreOwnerActivity;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class AddManagerTask extends AsyncTask<Void, Void, Object> {
	/**
	 * Held weakly so the task does not keep the activity alive, so every use must allow get() to
	 * return null.
	 */
	WeakReference<Activity> activityRef;
	ProgressDialog progressDialog;
	ErrorReporter errorReporter = new ErrorReporter();
	String firstName, lastName, email, phoneNumber;
	int storeId;
	String storeNumber;
	
	public AddManagerTask(Context context, String firstName, String lastName,
			String email, String phoneNumber, int storeId, String storeNumber) {
		// The context must be an Activity, or this cast throws.
		activityRef = new WeakReference<Activity>((Activity)context);
		this.firstName = firstName;
		this.lastName = lastName;
		this.email = email;
		this.phoneNumber = phoneNumber;
		this.storeId = storeId;
		this.storeNumber = storeNumber;
		
		progressDialog = new ProgressDialog(activityRef.get());
		progressDialog.setMessage("Adding and assigning manager...");
		progressDialog.setTitle("Processing");
		progressDialog.setCancelable(true);
		// The back key cancels the dialog, but a touch outside it does not.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", new ErrorCancelButtonListener(this));
		// Cancelling the dialog cancels the task, and AsyncTask then skips onPostExecute, so
		// nothing is delivered after a cancel.
		progressDialog.setOnCancelListener(new AddManagerCancelListener(this));
	}

	@Override
	protected Object doInBackground(Void... params) {
		Store2 store = null;
		try {
			JSONObject postData = new JSONObject();
			postData.put("firstName", firstName);
			postData.put("lastName", lastName);
			postData.put("email", email);
			postData.put("phoneNumber", phoneNumber);
			// storeId is sent as a JSON string, for example 42 becomes "42".
			postData.put("storeId", Integer.toString(storeId));
	        
			ApiClient client = new ApiClient(activityRef.get());
			// The reporter returned by post replaces the field, and every later check and the UI
			// thread read that returned instance.
			errorReporter = client.post("/Manager/Add", postData, null, errorReporter);
			if(errorReporter.hasError()) return store;
	    
			JSONObject response = client.parseResponse(errorReporter);
			// Any status other than Success counts as a server-side failure, even when the HTTP
			// call itself succeeded. The comparison ignores case, so "SUCCESS" passes.
			if(!response.getString("status").equalsIgnoreCase("Success")) {
				errorReporter.setMessage("There was a problem adding the manager on the server.");
		    	return store;
			}
			
	    	Store2 storeObj = new Store2();
	    	JSONObject storeJson = storeObj.fetchStoreInfo(storeId, storeNumber, activityRef.get(), errorReporter, false);
	    	// If the fetch yields null without flagging an error, store stays null and
	    	// onPostExecute still takes the success path with a null store.
	    	if(errorReporter.hasError() || storeJson == null) return store;
			store = storeObj.fromJson(storeJson);
		}
		catch(Exception ex) {
			// Any exception, including a missing status key in the response, is recorded as a
			// client error with code -1, and store stays null.
			errorReporter.setError(ex, "client", -1);
		}
		return store;
	}

	@Override
	protected void onPostExecute(Object storeObject) {
		Store2 store = ((Store2)storeObject);
		ReassignStoreOwnerActivity activity = (ReassignStoreOwnerActivity)activityRef.get();
		// When the activity has been collected or destroyed, the task does no UI work and only
		// dismisses the dialog.
		if(activity == null || (activity != null && activity.destroyed)) {
			try {
				// The dismiss is wrapped because the dialog's window may already be gone, and any
				// failure is ignored.
				if(progressDialog.isShowing())
					progressDialog.dismiss();
			}
			catch(Exception ex) { }
			return;
		}
		
		if(errorReporter.hasError()) {
			try {
				if(progressDialog.isShowing())
					progressDialog.dismiss();
			}
			catch(Exception ex) { }
			errorReporter.showDialog(activity);
		}
		else {
			try {
				if(progressDialog.isShowing())
					progressDialog.dismiss();
			}
			catch(Exception ex) { }
			// On the success path, returnSession receives the reloaded store.
			activity.returnSession(store);
		}
	}
	
	@Override
	protected void onPreExecute() {
		progressDialog.show();
	}
}
