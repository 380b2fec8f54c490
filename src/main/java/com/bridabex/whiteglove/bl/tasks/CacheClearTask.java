/*
 * Clears one of several local caches on a background thread, chosen by an integer type, and can
 * show a blocking progress dialog and a result toast. The constructor builds the dialog only for
 * manual runs. onPreExecute shows it, doInBackground does the deletion and returns a Boolean, and
 * onPostExecute dismisses the dialog and reports the outcome to a SettingsActivity. Non-manual
 * runs skip every UI step, so no dialog is created and no toast appears.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bridabex.whiteglove.logic.InspectionReport;
import com.bridabex.whiteglove.logic.JsonCache;
import com.bridabex.whiteglove.ui.SettingsActivity;

import java.lang.ref.WeakReference;

public class CacheClearTask extends AsyncTask<Void, Object, Object> {
	private Boolean showProgress = true;
	WeakReference<Context> contextRef;
	int cacheType;
	/**
	 * Read by doInBackground for type 1 only: when true, encrypted files are cleared along with
	 * report files. Set it before execute, because it is read on the worker thread.
	 */
	public Boolean clearAll = true;
	ProgressDialog progressDialog;
	
	public CacheClearTask(Context context, int cacheItem, Boolean isManual) {
		contextRef = new WeakReference<Context>(context);
		cacheType = cacheItem;
		showProgress = isManual;
		if (showProgress) {
			progressDialog = new ProgressDialog(contextRef.get());
			// Type 0 reads image, 1 reads report and 2 reads restaurant; any other value leaves
			// the word empty.
			progressDialog.setMessage("Clearing " + (cacheType == 0 ? "image" : (cacheType == 1 ? "report" : (cacheType == 2 ? "restaurant" : ""))) + " cache...");
			progressDialog.setTitle("");
			progressDialog.setCancelable(false);
		}
	}
	
	protected Object doInBackground(Void... arg0) {
		boolean success = true;
		
		try {
			switch (cacheType) {
				case 0:
					break;
				case 1:
					InspectionReport mediator = new InspectionReport(contextRef.get());
					mediator.clearReportFiles();
					if (clearAll) {
						mediator.clearEncryptedFiles();
					}
					break;
				case 2:
					JsonCache cache = new JsonCache(contextRef.get());
					cache.clearCache();
					// Type 2 clears the JSON cache and then both report and encrypted files,
					// whatever clearAll holds.
					mediator = new InspectionReport(contextRef.get());
					mediator.clearReportFiles();
					mediator.clearEncryptedFiles();
					break;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			success = false;
		}
		
		return success;
	}
	
	protected void onPreExecute() {
		if (!showProgress) {
			return;
		}
		
		progressDialog.show();
	}
	
	protected void onPostExecute(Object dummy) {
		if (!showProgress) {
			return;
		}
		
		boolean success = (boolean) dummy;
		
		final SettingsActivity activity = (SettingsActivity) contextRef.get();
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
		
		try {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
		catch (Exception e) {
			//activity status is irrelevant.
		}
		
		if (!success) {
			Toast.makeText(activity, "Sorry, there was an error clearing the cache. Please try again later.", Toast.LENGTH_LONG).show();
		}
		else {
			Toast.makeText(activity, "Cache cleared.", Toast.LENGTH_SHORT).show();
		}
	}
}
