/*
 * Adds a store owner tied to one store and then reloads that store, as an AsyncTask behind a
 * cancelable progress dialog. Unlike the manager flow, a failed add does not end doInBackground.
 * The failure is recorded in the error reporter and the method carries on. onPostExecute later
 * shows that error instead of delivering the store. A clean run passes the reloaded store to
 * ReassignStoreOwnerActivity.returnSession.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class AddOwnerTask extends AsyncTask<Void, Void, Object> {
	WeakReference<Activity> activityRef;
	ProgressDialog progressDialog;
	ErrorReporter errorReporter = new ErrorReporter();
	String firstName, lastName, email, phoneNumber;
	int storeId;
	String storeNumber;
	
	public AddOwnerTask(Context context, String firstName, String lastName,
			String email, String phoneNumber, int storeId, String storeNumber) {
		activityRef = new WeakReference<Activity>((Activity)context);
		this.firstName = firstName;
		this.lastName = lastName;
		this.email = email;
		this.phoneNumber = phoneNumber;
		this.storeId = storeId;
		this.storeNumber = storeNumber;
		
		progressDialog = new ProgressDialog(activityRef.get());
		progressDialog.setMessage("Adding and assigning owner...");
		progressDialog.setTitle("Processing");
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		// Pressing the button cancels the dialog, which reaches AddOwnerCancelListener and cancels
		// the task.
		progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", new AddOwnerCancelButtonListener(this));
		progressDialog.setOnCancelListener(new AddOwnerCancelListener(this));
	}

	@Override
	protected Object doInBackground(Void... params) {
		Store2 store = null;
		try {
			// Fields are copied into locals first. The local errorReporter shadows the field only
			// inside this try block, while the store fetch below names this.errorReporter
			// explicitly.
			Context context = activityRef.get();
			String firstName = this.firstName;
			String lastName = this.lastName;
			String email = this.email;
			String phoneNumber = this.phoneNumber;
			int storeId = this.storeId;
			ErrorReporter errorReporter = this.errorReporter;
			
			try {
				JSONObject postData = new JSONObject();
				postData.put("firstName", firstName);
				postData.put("lastName", lastName);
				postData.put("email", email);
				postData.put("phoneNumber", phoneNumber);
				
				// The single storeId is sent twice, as one-element numeric arrays under
				// storesIdList and primaryStoreIds, for example 42 becomes [42] in both.
				JSONArray storeIds = new JSONArray();
				storeIds.put(storeId);
				postData.put("storesIdList", storeIds);
				
				JSONArray primaryStoreIds = new JSONArray();
				primaryStoreIds.put(storeId);
				postData.put("primaryStoreIds", primaryStoreIds);
				
				ApiClient client = new ApiClient(context);
				// Only the local variable takes the reporter returned by post, and the field keeps
				// the reference it already had.
				errorReporter = client.post("/StoreOwner/Add", postData, null, errorReporter);
				if(!errorReporter.hasError()) {
					JSONObject response = client.parseResponse(errorReporter);
					// A status other than Success (case ignored) records a message but does not
					// end the method.
					if(!response.getString("status").equalsIgnoreCase("Success")) {
						errorReporter.setMessage("There was a problem adding the owner on the server.");
					}
				}
			}
			catch(Exception ex) {
				// This inner catch records add failures so that control still reaches the store
				// fetch below.
				errorReporter.setError(ex, "client", -1);
			}
			
	    	// the store is reloaded even when adding the owner failed
	    	if(!isCancelled()) {
	    		// Reached only when the task was not cancelled, so a cancel during the post skips
	    		// the second request.
	    		Store2 storeObj = new Store2();
	    		JSONObject storeJson = storeObj.fetchStoreInfo(
					this.storeId, storeNumber, activityRef.get(), this.errorReporter, false);
	    		// fromJson runs only when the field reporter holds no error from either step and
	    		// JSON came back; otherwise store stays null.
	    		if(!this.errorReporter.hasError() && storeJson != null)
	    			store = storeObj.fromJson(storeJson);
	    	}
		}
		catch(Exception ex) {
			// This outer catch lies outside the local's scope, so it writes to the field reporter.
			errorReporter.setError(ex, "client", -1);
		}
		return store;
	}

	@Override
	protected void onPostExecute(Object storeObject) {
		Store2 store = ((Store2)storeObject);
		ReassignStoreOwnerActivity activity = (ReassignStoreOwnerActivity)activityRef.get();
		// When the activity has been collected or destroyed, the task only dismisses the dialog
		// and touches no UI.
		if(activity == null || (activity != null && activity.destroyed)) {
			try {
				if(progressDialog.isShowing())
					progressDialog.dismiss();
			}
			catch(Exception ex) { }
			return;
		}
		
		// An add failure arrives here as an error, so the user sees it even though the store was
		// fetched again.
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
			// On the success path, the reloaded store goes to returnSession.
			activity.returnSession(store);
		}
	}
	
	@Override
	protected void onPreExecute() {
		progressDialog.show();
	}
}
