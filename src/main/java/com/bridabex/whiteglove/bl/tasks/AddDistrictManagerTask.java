/*
 * Posts a new district manager for one store, reloads that store, and passes it to the reassign
 * screen. The constructor builds the cancellable progress dialog, and onPreExecute shows it.
 * doInBackground records every failure in errorHandler instead of throwing. On the UI thread,
 * onPostExecute reads errorHandler and shows either the error dialog or the reloaded store.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.bridabex.whiteglove.logic.Store2;
import com.bridabex.whiteglove.core.ApiClient;
import com.bridabex.whiteglove.core.ErrorReporter;
import com.bridabex.whiteglove.ui.ReassignStoreOwnerActivity;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Adds a district manager for a store on the server, then reloads that store and returns it to the
 * reassign screen.
 */
public class AddDistrictManagerTask extends AsyncTask<Void, Void, Object> {
	/**
	 * This reporter is written on the background thread and read in onPostExecute, which AsyncTask
	 * runs after the background work completes.
	 */
	ErrorReporter errorHandler = new ErrorReporter();
	
	/**
	 * A weak reference, so a pending task does not keep a closed screen alive.
	 */
	WeakReference<Activity> activityRef;
	ProgressDialog progressDialog;
	int storeId;
	String firstName;
	String lastName;
	String email;
	String phone;
	String storeName;
	
	public AddDistrictManagerTask(Context context, String firstName, String lastName, String email, String phone, int storeId, String storeName){           
		// The context must be an Activity, or this cast throws ClassCastException.
		this.activityRef = new WeakReference<Activity>((Activity) context);
		this.firstName = firstName;
		this.lastName = lastName;
		this.email = email;
		this.phone = phone;
		this.storeId = storeId;
		this.storeName = storeName;
		
		// The dialog is created for the activity here but only shown in onPreExecute.
		this.progressDialog = new ProgressDialog(activityRef.get());		
		progressDialog.setMessage("Adding and assigning district manager...");
        progressDialog.setTitle("Processing");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);        
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new AssignCancelButtonListener(this));
        progressDialog.setOnCancelListener(new AddDistrictManagerCancelListener(this));
	}
	
	@Override
	protected Object doInBackground(Void... args) {
		Store2 store = null;
		
		try {   
			// Save the district manager on the server
			Context context = this.activityRef.get();
			// Starts as the task's reporter so request failures are seen by onPostExecute.
			ErrorReporter requestErrors = this.errorHandler;
			
			try {                 
				
				JSONObject jwebApiContainer = new JSONObject();
				jwebApiContainer.put("districtManagerFirstName", 	this.firstName);
				jwebApiContainer.put("districtManagerLastName", 	this.lastName);
				jwebApiContainer.put("districtManagerEmail", 		this.email);
				jwebApiContainer.put("districtManagerPhoneNumber", 	this.phone);
				// The store id is sent as a string, not a JSON number.
				jwebApiContainer.put("storeId", 					Integer.toString(this.storeId));			
				
				ApiClient client = new ApiClient(context);
				// post hands back the reporter to use from here on, and the following checks use
				// that returned reporter.
				requestErrors = client.post("/DistrictManager/Add", jwebApiContainer, null, requestErrors);
				if (requestErrors.hasError() == false) {
					JSONObject result = client.parseResponse(requestErrors);
					// Any status other than "Success", ignoring case, is reported as a failure.
					if(!result.getString("status").equalsIgnoreCase("Success")){
						requestErrors.setMessage("There was a problem adding the district manager on the server.");
					}
				}
				
			} catch (Exception e) {			
				// A failure while building or sending the request is recorded, but the store
				// reload below still runs.
				requestErrors.setError(e, 
						"client", 
						-1);
			}
			
			// Now go get the store
			if(!isCancelled()){
				Store2 storeManager = new Store2();
				// storeName is passed where ReassignOwnerTask passes the owner name.
				JSONObject jsonStore = storeManager.fetchStoreInfo(this.storeId, this.storeName, this.activityRef.get(), this.errorHandler, false);
	
				if(errorHandler.hasError() == false && jsonStore != null){
					// Only a reload with no error and a non-null body produces a store; otherwise
					// null is returned.
					store = storeManager.fromJson(jsonStore);
				}
			}		
		} catch (Exception e) {			
			// This outer catch covers the reload and anything not caught above, so the task always
			// returns normally.
			errorHandler.setError(e, 
					"client", 
					-1);
		}

        return store;
	}

	 @Override
     protected void onPostExecute(Object result) {
		 Store2 store = (Store2)result;
		 
		 // The activity must be a ReassignStoreOwnerActivity for this cast.
		 ReassignStoreOwnerActivity target = (ReassignStoreOwnerActivity) activityRef.get();
		 // When the screen is gone, the dialog is only dismissed and no result or error is shown.
		 if (target == null || target.destroyed) {
			 // Each dismiss is wrapped because dismissing a dialog whose window has already gone
			 // can throw.
			 try { if (progressDialog.isShowing()) { progressDialog.dismiss(); } } catch(Exception e) {}
			 return;
		 }
		 
		 if (errorHandler.hasError()) {
			 try { if (progressDialog.isShowing()) { progressDialog.dismiss(); } } catch(Exception e) {}
			 errorHandler.showDialog(target);
		 } else {
			 try { if (progressDialog.isShowing()) { progressDialog.dismiss(); } } catch(Exception e) {}
			 // The store may be null if the reload was cancelled or found nothing.
			 target.returnSession(store);
		 }
		
		 
     }

	@Override
    protected void onPreExecute() {
		 // Runs on the UI thread before doInBackground starts, so the dialog is visible for the
		 // whole request.
		 progressDialog.show();		 
    }
}
