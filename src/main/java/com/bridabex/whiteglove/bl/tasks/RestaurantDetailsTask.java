/*
 * Loads ordering details for one restaurant on a background thread and opens the store details
 * screen in the WhiteGloveActivity that started it. doInBackground fills a Store from the loaded
 * JSON only when the shared ErrorReporter shows no error, and returns null after an exception.
 * onPostExecute dismisses the cancelable progress dialog. It then shows a 404 toast or an error
 * dialog, or attaches the details to the restaurant and opens them.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bridabex.whiteglove.core.ErrorReporter;
import com.bridabex.whiteglove.logic.Store;
import com.bridabex.whiteglove.logic.Store2;
import com.bridabex.whiteglove.ui.WhiteGloveActivity;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class RestaurantDetailsTask extends AsyncTask<Void, Object, Object> {
	ErrorReporter apiCall;
	WeakReference<Activity> activityRef;
	Store2 restaurant;
	Boolean forceRefresh;
	ProgressDialog progressDialog;
	
	public RestaurantDetailsTask(Context context, Store2 target, Boolean refresh) {
		apiCall = new ErrorReporter();
		activityRef = new WeakReference<Activity>((Activity) context);
		restaurant = target;
		forceRefresh = refresh;
		progressDialog = new ProgressDialog(activityRef.get());
		progressDialog.setMessage("Getting restaurant details...");
		progressDialog.setTitle("Processing");
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setButton(Dialog.BUTTON_NEGATIVE, "Cancel", new RestaurantDetailsCancelButtonListener(this));
		progressDialog.setOnCancelListener(new RestaurantDetailsCancelListener(this));
	}

	protected Object doInBackground(Void... dummy) {
		Store restaurantDetails = null;
		try {
			restaurantDetails = new Store();
			// Only the storeNumber of the target restaurant is used for the lookup.
			JSONObject result = restaurantDetails.loadOrderingInfo(activityRef.get(), restaurant.storeNumber, apiCall, forceRefresh);
			if (!apiCall.hasError()) {
				restaurantDetails.fillFromJson(result);
			}
		}
		catch (Exception e) {
			apiCall.setError(e, "client", -1);
			restaurantDetails = null;
		}
		
		return restaurantDetails;
	}
	
	protected void onPreExecute() {
		progressDialog.show();
	}
	
	protected void onPostExecute(Object model) {
		final Store restaurantDetails = (Store) model;
		Activity activity = activityRef.get();
		if (activity == null || ((WhiteGloveActivity) activity).destroyed) {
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
		
		// 404 is tested before hasError, so a missing ordering record gets a short toast naming
		// the store number, such as restaurant #42, instead of the error dialog.
		if (apiCall.errorCode == 404) {
			Toast.makeText(activity, "No ordering info found for restaurant #" + restaurant.storeNumber, Toast.LENGTH_LONG).show();
		}
		else if (apiCall.hasError()) {
			apiCall.showDialog(activity);
		}
		else {
			// details is set on the caller's own Store2 object before it is opened, so
			// openStoreDetails receives the filled-in restaurant.
			restaurant.details = restaurantDetails;
			final WhiteGloveActivity parentActivity = (WhiteGloveActivity) activity;
			parentActivity.inspectionsFragment.openStoreDetails(restaurant);
		}
	}
}
