/*
 * Marks one image as a store's default on the server, then reloads that store so its photo data is
 * current. doInBackground posts to the set-default path, checks the JSON status and fetches fresh
 * store info into a Store2, with errors collected in the shared ErrorReporter. onPostExecute runs
 * only in a live WhiteGloveActivity. There it shows the error dialog, or replaces the inspections
 * fragment's store and reloads its photos.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bridabex.whiteglove.core.ApiClient;
import com.bridabex.whiteglove.core.ErrorReporter;
import com.bridabex.whiteglove.logic.Store2;
import com.bridabex.whiteglove.ui.InspectionsFragment;
import com.bridabex.whiteglove.ui.WhiteGloveActivity;

import java.lang.ref.WeakReference;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class SetDefaultPhotoTask extends AsyncTask<Void, Object, Object> {
	ErrorReporter apiCall;
	WeakReference<Activity> activityRef;
	int imageId, storeId;
	String storeName;
	ProgressDialog progressDialog;

	public SetDefaultPhotoTask(Context context, int photoId, int restaurantId, String restaurantName) {
		apiCall = new ErrorReporter();
		activityRef = new WeakReference<Activity>((Activity) context);
		imageId = photoId;
		storeId = restaurantId;
		storeName = restaurantName;
		progressDialog = new ProgressDialog(activityRef.get());
		progressDialog.setMessage("Setting photo as default...");
		progressDialog.setCancelable(false);
	}
	
	@Override
	protected Object doInBackground(Void... arg0) {
		Store2 updatedRestaurant = null;
		
		try {
			ApiClient client = new ApiClient(activityRef.get());
			// Pattern.quote keeps the braces literal for replaceAll; storeId 12 and imageId 7 give
			// /SetStoreDefaultImage/12/7.
			String path = "/SetStoreDefaultImage/{storeId}/{imageId}".replaceAll(Pattern.quote("{storeId}"), Integer.toString(storeId));
			path = path.replaceAll(Pattern.quote("{imageId}"), Integer.toString(imageId));
			apiCall = client.post(path, null, null, apiCall);
			
			if (!apiCall.hasError()) {
				JSONObject result = client.parseResponse(apiCall);
				if (result.getString("status").equalsIgnoreCase("Success")) {
					Store2 restaurant = new Store2();
					//Reload the store to get the photo data
					updatedRestaurant = restaurant.fromJson(restaurant.fetchStoreInfo(storeId, storeName, activityRef.get(), apiCall, false));
				}
				else {
					apiCall.setMessage("Server error while trying to set default photo.");
				}
			}
		}
		catch (Exception e) {
			apiCall.setError(e, "client", -1);
		}
		
		return updatedRestaurant;
	}
	
	protected void onPreExecute() {
		progressDialog.show();
	}
	
	protected void onPostExecute(Object result) {
		Store2 updatedRestaurant = (Store2) result;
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
		
		if (apiCall.hasError()) {
			apiCall.showDialog(activity);
		}
		else {
			final WhiteGloveActivity parentActivity = (WhiteGloveActivity) activity;
			InspectionsFragment inspections = parentActivity.inspectionsFragment;
			// The store is replaced even when the photos are not reloaded; loadStorePhotos runs
			// only once the fragment reports its store data as loaded.
			inspections.store = updatedRestaurant;
			if (inspections.storeDataLoaded) {
				parentActivity.inspectionsFragment.loadStorePhotos();
			}
			
			Toast.makeText(activity, "Photo set as default.", Toast.LENGTH_LONG).show();
		}
	}
}
