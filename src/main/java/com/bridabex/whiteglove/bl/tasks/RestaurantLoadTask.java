/*
 * Loads a month's inspection calendar of restaurants in the background and delivers it to
 * whichever screen started the load. The constructor sets up a cancelable progress dialog whose
 * Cancel button and cancel event go to listeners that receive this task. doInBackground also
 * passes the task itself into InspectionCalendar.loadCalendar. onPostExecute dispatches by
 * activity type: WhiteGloveActivity feeds its calendar fragment, EvalStoreSelectionActivity
 * stores, registers and lists the data, and CalendarCustomEventActivity fills its store spinner.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bridabex.whiteglove.WhiteGloveApp;
import com.bridabex.whiteglove.ui.CalendarCustomEventActivity;
import com.bridabex.whiteglove.ui.CalendarFragment;
import com.bridabex.whiteglove.ui.EvalStoreSelectionActivity;
import com.bridabex.whiteglove.ui.WhiteGloveActivity;

import java.lang.ref.WeakReference;

public class RestaurantLoadTask extends AsyncTask<Void, Void, Void> {

	WeakReference<Activity> activityRef;
	ProgressDialog progressDialog;
	
	int year;
	int month;
	/**
	 * Passed straight to loadCalendar, which decides what it changes.
	 */
	public Boolean showAll;
	
	com.bridabex.whiteglove.logic.InspectionCalendar restaurants;
	com.bridabex.whiteglove.core.ErrorReporter errorHandler;
	
	public RestaurantLoadTask(Context context, int loader, int year, int month, Boolean showAll) {
		errorHandler = new com.bridabex.whiteglove.core.ErrorReporter();
		this.activityRef = new WeakReference<Activity>((Activity) context);
		this.year = year;
		this.month = month;
		this.showAll = showAll;
        progressDialog = new ProgressDialog(activityRef.get());
        progressDialog.setMessage("Getting restaurants...");
        progressDialog.setTitle("Processing");
        // The back key can cancel the dialog, but touching outside it cannot.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new WhiteGloveCancelClickListener(this));
        progressDialog.setOnCancelListener(new RestaurantLoadCancelListener(this));
	}
	
	@Override
	protected void onPreExecute() {
		progressDialog.show();
	}
	
	@Override
	protected Void doInBackground(Void... params) { 
		try {
			// With the activity gone, no calendar is created, restaurants stays null and no error
			// is set.
			if (activityRef.get() != null) {
				restaurants = new com.bridabex.whiteglove.logic.InspectionCalendar();
				restaurants.loadCalendar(activityRef.get(),this.year, this.month, this, errorHandler, showAll);
			}
		} catch (Exception ex) {
			// Exceptions escaping loadCalendar are recorded as a client error with code -1.
			errorHandler.setError(ex, "client", -1);
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		Activity activity = activityRef.get();
		// Holds the screen's destroyed flag; only the two activity types with that flag are
		// checked, so any other type counts as not destroyed.
		Boolean isDirectorDowntime = false;
		if (activity != null && activity instanceof WhiteGloveActivity) {
			isDirectorDowntime = ((WhiteGloveActivity) activity).destroyed;
		} else if (activity != null && activity instanceof EvalStoreSelectionActivity) {
			isDirectorDowntime = ((EvalStoreSelectionActivity) activity).destroyed;
		}
        if (activity != null && !isDirectorDowntime) {
            try { 
            	if (progressDialog.isShowing())
                    progressDialog.dismiss();
            } catch (Exception e) {
            	
            }
        	if (errorHandler.hasError()) {
        		// On the store selection screen an error shows only a toast, with no error dialog.
        		if (activity instanceof EvalStoreSelectionActivity) {
            		Toast.makeText(activity, "There was a problem retrieving restaurants", Toast.LENGTH_LONG).show();
        		} else {
        			// Only a WhiteGloveActivity has a calendar to restore; other screens just get the
        			// error dialog.
        			CalendarFragment calendarFragment = activity instanceof WhiteGloveActivity ? ((WhiteGloveActivity) activity).calendarFragment : null;
            		// Skipped when the activity has no calendar fragment; the error dialog is
            		// still shown.
            		if (calendarFragment != null) {
	            		calendarFragment.restoreSavedDate();
            		}
            		errorHandler.showDialog(activity);
        		}
        	} else {
            	if (activity instanceof WhiteGloveActivity) {
                	WhiteGloveActivity whiteGloveActivity = (WhiteGloveActivity) activity;
                	CalendarFragment calendarFragment = whiteGloveActivity.calendarFragment;
                	if (calendarFragment != null) {
                        // The data is stored first because the empty check and the reload read it
                        // back through the fragment.
                        calendarFragment.setCalendarData(restaurants);
                        
                        if (whiteGloveActivity.calendarFragment.getCalendarData().entriesByStore.size() == 0)
                            Toast.makeText(activity, "No restaurants scheduled for this month", Toast.LENGTH_LONG).show();
                        
                        whiteGloveActivity.calendarFragment.reloadCalendar();
                	}
	            } else if (activity instanceof EvalStoreSelectionActivity){
	            	EvalStoreSelectionActivity evalActivity = ((EvalStoreSelectionActivity) activity);
	                evalActivity.restaurants = restaurants;
	                // The application context is cast to WhiteGloveApp so the loaded calendar can
	                // be registered through setStartListener.
	                WhiteGloveApp session_ = (WhiteGloveApp) activity.getApplicationContext();
	                session_.setStartListener(restaurants);
	                // An empty month still shows the list, after a toast.
	                if (evalActivity.restaurants.entriesByStore.size() == 0)
	                    Toast.makeText(activity, "No restaurants scheduled for this month", Toast.LENGTH_LONG).show();
	                evalActivity.showRestaurants();
	            } else if (activity instanceof CalendarCustomEventActivity) {
	            	((CalendarCustomEventActivity) activity).populateStoreSpinner(restaurants);
	            }
        	}
        } else {
        	try { 
            	if (progressDialog.isShowing())
                    progressDialog.dismiss();
            } catch (Exception e) {
            	
            }
        }
        
	}
	
}
