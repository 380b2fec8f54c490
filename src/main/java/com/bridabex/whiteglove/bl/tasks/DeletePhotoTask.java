/*
 * Deletes one store photo on the server and, on success, reloads the store's photos with a
 * PhotoLoadTask. doInBackground builds the delete path, issues a GET and reads the JSON status.
 * The ErrorReporter returned by the client replaces the one made in the constructor, and
 * onPostExecute reads it to pick an error dialog, a failure toast or the reload. The calling
 * context must be a WhiteGloveActivity, since onPostExecute casts it.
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
import com.bridabex.whiteglove.ui.WhiteGloveActivity;

import java.lang.ref.WeakReference;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class DeletePhotoTask extends AsyncTask<Void, Object, Object> {
	ErrorReporter apiCall;
	WeakReference<Activity> activityRef;
	String fileName;
	Store2 restaurant;
	ProgressDialog progressDialog;

	public DeletePhotoTask(Context context, String imageName, Store2 parentRestaurant) {
		apiCall = new ErrorReporter();
		activityRef = new WeakReference<Activity>((Activity) context);
		fileName = imageName;
		restaurant = parentRestaurant;
		progressDialog = new ProgressDialog(activityRef.get());
		progressDialog.setMessage("Deleting photo...");
		progressDialog.setCancelable(false);
	}
	
	protected Object doInBackground(Void... dummy) {
		try {
			Activity activity = activityRef.get();
			if (activity == null) {
				return false;
			}
			
			ApiClient client = new ApiClient(activity);
			// Pattern.quote is needed because braces are regex syntax for replaceAll; for fileName
			// a.jpg the path becomes /DeleteImage/DestinationCode/stores/NameFile/a.jpg.
			String path = "/DeleteImage/DestinationCode/{DestinationCode}/NameFile/{NameFile}"
					.replaceAll(Pattern.quote("{DestinationCode}"), "stores")
					.replaceAll(Pattern.quote("{NameFile}"), fileName);
			apiCall = client.get(path, null);
			
			if (apiCall.hasError()) {
				return false;
			}
			
			final String responseBody = apiCall.label;
			// A null body with no error falls through to false, which onPostExecute shows as the
			// generic toast.
			if (responseBody != null) {
				JSONObject result = new JSONObject(responseBody);
				// getString throws when status is missing, and the catch records that as a client
				// error with code -1.
				if (result.getString("status").equalsIgnoreCase("Success")) {
					return true;
				}
				else {
					apiCall.setMessage("There was a problem deleting the image on the server.");
				}
			}
		}
		catch (Exception e) {
			apiCall.setError(e, "client", -1);
		}
		
		return false;
	}
	
	protected void onPreExecute() {
		progressDialog.show();
	}
	
	protected void onPostExecute(Object dummy) {
		boolean success = ((Boolean) dummy).booleanValue();
		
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
			if (!success) {
				Toast.makeText(activity, "Sorry, there was an error deleting the photo", Toast.LENGTH_LONG).show();
			}
			else {
				// A new PhotoLoadTask instance is needed for each load, because an AsyncTask can
				// be executed only once.
				new PhotoLoadTask(activity, restaurant, false).execute(new Void[0]);
			}
		}
	}

}
