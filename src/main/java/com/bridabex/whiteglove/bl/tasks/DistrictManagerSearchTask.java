/*
 * Searches district managers by query and region on a background thread, behind a cancelable
 * progress dialog, then hands the list to a ReassignStoreOwnerActivity. doInBackground returns the
 * list, or null after recording an exception in the shared ErrorReporter. onPostExecute dismisses
 * the dialog and either shows the reporter's dialog or passes the list on, with a toast when the
 * list is empty.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bridabex.whiteglove.core.ErrorReporter;
import com.bridabex.whiteglove.logic.DistrictManager;
import com.bridabex.whiteglove.ui.ReassignStoreOwnerActivity;

import java.lang.ref.WeakReference;
import java.util.List;

public class DistrictManagerSearchTask extends AsyncTask<Void, Object, Object> {
	ErrorReporter apiCall;
	WeakReference<Activity> activityRef;
	String query, region;
	ProgressDialog progressDialog;
	
	public DistrictManagerSearchTask(Context context, String searchQuery, String managerRegion) {
		apiCall = new ErrorReporter();
		activityRef = new WeakReference<Activity>((Activity) context);
		query = searchQuery;
		region = managerRegion;
		
		progressDialog = new ProgressDialog(activityRef.get());
		progressDialog.setMessage("Searching for district manager...");
		progressDialog.setTitle("Processing");
		// The back key cancels the dialog but a touch outside it does not. Both the Cancel button
		// listener and the cancel listener receive this task. When an AsyncTask is cancelled,
		// onPostExecute is not called.
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setButton(Dialog.BUTTON_NEGATIVE, "Cancel", new DistrictManagerSearchCancelButtonListener(this));
		progressDialog.setOnCancelListener(new DistrictManagerSearchCancelListener(this));
	}
	
	protected Object doInBackground(Void... arg0) {
		List<DistrictManager> result = null;
		try {
			DistrictManager manager = new DistrictManager();
			result = manager.searchDistrictManagers(activityRef.get(), query, region, apiCall);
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
		final List<DistrictManager> result = (List<DistrictManager>) dummy;
		
		final ReassignStoreOwnerActivity activity = (ReassignStoreOwnerActivity) activityRef.get();
		// The dialog is still dismissed when the activity is gone, but nothing else is done with
		// the result.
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
			
			// An empty list is still passed on before the toast.
			activity.showOwners(result);
			if (result.size() == 0) {
				Toast.makeText(activity, "No district managers found matching your criteria", Toast.LENGTH_LONG).show();
			}
		}
	}
}
