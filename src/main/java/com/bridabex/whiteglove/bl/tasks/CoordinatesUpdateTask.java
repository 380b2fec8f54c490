/*
 * Tells ReportStoreLocService, through a wakeful intent, about a store's new coordinates and the
 * user's location, while a cancellable progress dialog is shown. The constructor builds the dialog
 * and onPreExecute shows it. doInBackground marks the current time-track store number as
 * distance-OK and starts the service. onPostExecute dismisses the dialog, then shows the recorded
 * error, or shows a toast and calls finishWithResult on the map activity. The Cancel button
 * cancels the dialog, which runs CoordsCancelListener and cancels this task, so onCancelled runs
 * instead of onPostExecute.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.bridabex.whiteglove.logic.Store2;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;
import com.bridabex.whiteglove.bl.services.ReportStoreLocService;
import com.bridabex.whiteglove.bl.services.WakefulIntentService;
import com.bridabex.whiteglove.core.ErrorReporter;
import com.bridabex.whiteglove.ui.StoreReportLocationMapActivity;

import java.lang.ref.WeakReference;

public class CoordinatesUpdateTask extends AsyncTask<Void, Void, Object> {
	ErrorReporter errorHandler = new ErrorReporter();
			
	/**
	 * Weak so the pending task does not keep the activity in memory; get() returns null once the
	 * activity is collected.
	 */
	WeakReference<Activity> activityRef;
	ProgressDialog progressDialog;
	Location userLocation;
	Location storeLocation;
	Store2 store;
	Context appContext;
		
	public CoordinatesUpdateTask(Context context, Store2 store, Location storeLocation, Location userLocation) {    
		this.store = store;
		this.storeLocation = storeLocation;
		this.userLocation = userLocation;
		this.appContext = context;
		
		// The context must be an Activity or this cast throws ClassCastException; onPostExecute
		// further casts it to StoreReportLocationMapActivity.
		this.activityRef = new WeakReference<Activity>((Activity) this.appContext);
				
		WhiteGlovePreferences.getInstance(this.appContext.getApplicationContext());
		
		this.progressDialog = new ProgressDialog(activityRef.get());		
		progressDialog.setMessage("Updating restautant's coordinates...");
        progressDialog.setTitle("Processing");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);        
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new CoordsCancelButtonListener(this));
        progressDialog.setOnCancelListener(new CoordsCancelListener(this));
	}
	
	@Override
	protected Object doInBackground(Void... args) {        
        try {                			 
        	//Let's call the background service
        	WhiteGlovePreferences prefs = WhiteGlovePreferences.getInstance(this.activityRef.get().getApplicationContext());
        	// The current time-track store number is recorded as distance-OK before the service is
        	// even started.
        	prefs.setStoreDistanceOk(prefs.getTimeTrackStoreNumber());
        	
			Intent intent2 = new Intent(this.activityRef.get().getApplicationContext(), ReportStoreLocService.class);
			//Add the store to the intent
			Bundle bundle = new Bundle();
			bundle.putSerializable("store", this.store);
			//Add the new store's location
			bundle.putParcelable("newLoc", this.storeLocation);
			bundle.putParcelable("userLoc", this.userLocation);
			intent2.putExtras(bundle);
			
			// True only means the service start was requested; the service's own outcome is not
			// seen by this task.
			WakefulIntentService.startWakefulService(this.activityRef.get().getApplicationContext(), intent2);			
	        
			return true;
		} catch (Exception e) {		
			errorHandler.setError(e, 
					"client", 
					-1);
		}

		return false;
	}

	 @Override
     protected void onPostExecute(Object result) {
		 Boolean success = (Boolean)result;
		 		 
		 Activity target = activityRef.get();
		 // UI work is skipped once the activity is gone or flagged destroyed, but the dialog is
		 // still dismissed. The dismissal is wrapped because dismissing a dialog whose window is
		 // detached can throw.
		 if (target == null || ((StoreReportLocationMapActivity) target).destroyed) {
			 try { if (progressDialog.isShowing()) { progressDialog.dismiss(); } } catch(Exception e) {}
			 return;
		 }
		 
		 try { if (progressDialog.isShowing()) { progressDialog.dismiss(); } } catch(Exception e) {}
		 
		 // A recorded error takes precedence; with no error and a false result nothing further is
		 // shown.
		 if (errorHandler.hasError()) {
			 errorHandler.showDialog(target);
		 } else {
			 if(success){				 
				Toast.makeText(target, "Coordinates updated successfully", Toast.LENGTH_LONG).show();
				 ((StoreReportLocationMapActivity)target).finishWithResult();			 
			 } 
		 }
     }

	@Override
    protected void onPreExecute() {
		 progressDialog.show();		 
    }
}
