/*
 * Assigns an owner to a store on the server and then reloads that store, behind a cancellable
 * progress dialog. doInBackground first posts to the assign endpoint and checks that the parsed
 * response status is "Success". Then, unless the task was cancelled, it fetches the store info by
 * id and owner name and converts it with Store2.fromJson. onPostExecute passes the loaded store to
 * ReassignStoreOwnerActivity.returnSession or shows errorHandler's error dialog, and dismisses the
 * progress dialog in both paths.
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
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ReassignOwnerTask extends AsyncTask<Void, Void, Object> {
	ErrorReporter errorHandler = new ErrorReporter();
	
	WeakReference<Activity> activityRef;
	ProgressDialog progressDialog;
	int ownerId;
	int storeId;
	String ownerName;
	
	public ReassignOwnerTask(Context context, int ownerId, int storeId, String ownerName){           
		this.activityRef = new WeakReference<Activity>((Activity) context);
		this.ownerId = ownerId;
		this.storeId = storeId;
		this.ownerName = ownerName;
		this.progressDialog = new ProgressDialog(activityRef.get());
		progressDialog.setMessage("Assigning owner...");
        progressDialog.setTitle("Processing");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);        
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new AssignCancelClickListener(this));
        progressDialog.setOnCancelListener(new ReassignOwnerCancelListener(this));
	}
	
	@Override
	protected Object doInBackground(Void... args) {
		Store2 store = null;
		
		try {                 
			Context context = this.activityRef.get();
			// Starts out as errorHandler but is replaced by whatever reporter post returns, and
			// the later assign checks use that returned value.
			ErrorReporter requestErrors = errorHandler;
			
			try {
				ApiClient client = new ApiClient(context);
				
				// Pattern.quote is needed because braces are regex syntax in replaceAll; with
				// ownerId 12 and storeId 345 the path becomes /AssignOwnerToAStore/12/345.
				requestErrors = client.post("/AssignOwnerToAStore/{ownerId}/{storeId}"
						.replaceAll(Pattern.quote("{ownerId}"), Integer.toString(this.ownerId))
						.replaceAll(Pattern.quote("{storeId}"), Integer.toString(this.storeId)), null, null, requestErrors);
				if (requestErrors.hasError() == false) {
					JSONObject result = client.parseResponse(requestErrors);
					// Status is compared ignoring case; any other value only sets a message and
					// does not throw, while a missing status key makes getString throw into the
					// inner catch.
					if(!result.getString("status").equalsIgnoreCase("Success")){
						requestErrors.setMessage("There was a problem assigning the owner to the store on the server.");
					}
				}
			} catch (Exception e) {
				requestErrors.setError(e, 
						"client", 
						-1);
			}
			
			// Now go get the store
			if(!isCancelled()){
				Store2 storeManager = new Store2();
				JSONObject jsonStore = storeManager.fetchStoreInfo(this.storeId, this.ownerName, this.activityRef.get(), this.errorHandler, false);
	
				// fromJson runs only when the fetch recorded no error on errorHandler and returned
				// data; otherwise null goes to onPostExecute.
				if(errorHandler.hasError() == false && jsonStore != null){
					store = storeManager.fromJson(jsonStore);
				}
			}		
		} catch (Exception e) {			
			errorHandler.setError(e, 
					"client", 
					-1);
		}

        return store;
	}

	 @Override
     protected void onPostExecute(Object result) {
		 Store2 store = (Store2)result;
		 		 
		 ReassignStoreOwnerActivity target = (ReassignStoreOwnerActivity) activityRef.get();
		 if (target == null || target.destroyed) {
			 try { if (progressDialog.isShowing()) { progressDialog.dismiss(); } } catch(Exception e) {}
			 return;
		 }
				 
		 if (errorHandler.hasError()) {
			 try { if (progressDialog.isShowing()) { progressDialog.dismiss(); } } catch(Exception e) {}
			 errorHandler.showDialog(target);
		 } else {
			 try { if (progressDialog.isShowing()) { progressDialog.dismiss(); } } catch(Exception e) {}
			 target.returnSession(store);
		}
     }

	@Override
    protected void onPreExecute() {
		 progressDialog.show();		 
     }}
