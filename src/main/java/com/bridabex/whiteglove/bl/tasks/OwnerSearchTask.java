/*
 * Searches store owners by text on a background thread, behind a cancelable progress dialog, then
 * passes the results to a ReassignStoreOwnerActivity. The Cancel button cancels the dialog through
 * OwnerSearchDialogCancelListener. OwnerSearchCancelListener turns that cancel event into
 * cancel(false) on this task, so onPostExecute is skipped. Otherwise doInBackground returns the
 * list, or null after recording an exception in the shared ErrorReporter, and onPostExecute shows
 * either the error dialog or the list.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bridabex.whiteglove.core.ErrorReporter;
import com.bridabex.whiteglove.logic.StoreOwner;
import com.bridabex.whiteglove.ui.ReassignStoreOwnerActivity;

import java.lang.ref.WeakReference;
import java.util.List;

public class OwnerSearchTask extends AsyncTask<Void, Object, Object> {
	ErrorReporter apiCall;
	WeakReference<Activity> activityRef;
	String query;
	ProgressDialog progressDialog;

	public OwnerSearchTask(Context context, String searchQuery) {
		apiCall = new ErrorReporter();
		activityRef = new WeakReference<Activity>((Activity) context);
		query = searchQuery;
		
		progressDialog = new ProgressDialog(activityRef.get());
		progressDialog.setMessage("Searching for owner...");
		progressDialog.setTitle("Processing");
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setButton(Dialog.BUTTON_NEGATIVE, "Cancel", new OwnerSearchDialogCancelListener(this));
		progressDialog.setOnCancelListener(new OwnerSearchCancelListener(this));
	}
	
	@Override
	protected Object doInBackground(Void... arg0) {
		List<StoreOwner> result = null;
		try {
			StoreOwner storeOwner = new StoreOwner();
			// apiCall is passed in so that errors recorded by the search are visible to
			// onPostExecute.
			result = storeOwner.searchStoreOwners(activityRef.get(), query, apiCall);
		}
		catch (Exception e) {
			apiCall.setError(e, "client", -1);
		}
		
		return result;
	}

	protected void onPreExecute() {
		progressDialog.show();
	}
	
	protected void onPostExecute(Object dummy) {
		@SuppressWarnings("unchecked")
		final List<StoreOwner> result = (List<StoreOwner>) dummy;
		
		final ReassignStoreOwnerActivity activity = (ReassignStoreOwnerActivity) activityRef.get();
		// Even when the activity is gone, the dialog is still dismissed; the result is dropped.
		if (activity == null || activity.destroyed) {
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
		
		// If there was an error, show it
		if (apiCall.hasError()) {
			try {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
			catch (Exception e) {
				//activity status is irrelevant.
			}
			apiCall.showDialog(activity);
		}
		else {
			try {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
			catch (Exception e) {
				//activity status is irrelevant.
			}
			
			activity.showManagers(result);
			// An empty list is still shown before the toast explains it.
			if (result.size() == 0) {
				Toast.makeText(activity, "No owners found matching your criteria", Toast.LENGTH_LONG).show();
			}
		}
	}
	
}
