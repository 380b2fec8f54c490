/*
 * Moves an inspection to a new month on the server, then reloads that month's calendar and pushes
 * it into the calendar fragment. The progress dialog cannot be cancelled and has no cancel
 * listener, so no dialog action stops the task. doInBackground always returns null. The reloaded
 * calendar reaches the UI thread through the calendar field, and failures reach it through the
 * error reporter.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bridabex.whiteglove.core.ErrorReporter;
import com.bridabex.whiteglove.logic.Inspection;
import com.bridabex.whiteglove.logic.InspectionCalendar;
import com.bridabex.whiteglove.ui.WhiteGloveActivity;

import java.lang.ref.WeakReference;

public class RescheduleTask extends AsyncTask<Void, Void, Object> {
	WeakReference<Activity> activityRef;
	ProgressDialog progressDialog;
	ErrorReporter errorReporter = new ErrorReporter();
	int year, month;
	Inspection inspection;
	/**
	 * Set in doInBackground and read in onPostExecute. It stays null when the activity was already
	 * gone.
	 */
	InspectionCalendar calendar;
	String notes;
	
	// storeId is not used
	public RescheduleTask(Context context, int storeId, int year, int month, Inspection inspection, String notes) {
		activityRef = new WeakReference<Activity>((Activity)context);
		this.year = year;
		this.month = month;
		this.inspection = inspection;
		this.notes = notes;
		
		progressDialog = new ProgressDialog(activityRef.get());
		progressDialog.setMessage("Scheduling evaluation...");
		// No cancel button or back-key cancel, so the dialog stays up until onPostExecute
		// dismisses it.
		progressDialog.setCancelable(false);
	}
	
	@Override
	protected Object doInBackground(Void... params) {
		try {
			if(activityRef.get() != null) {
				calendar = new InspectionCalendar();
				// The argument order differs between the two calls: rescheduleInspection takes
				// month then year, while loadCalendar below takes year then month.
				calendar.rescheduleInspection(
					activityRef.get(), inspection, notes, month, year, errorReporter);
				
				// The calendar is reloaded only after a reschedule that recorded no error.
				if(!errorReporter.hasError()) {
					calendar.loadCalendar(activityRef.get(), year, month, this, errorReporter, false);
				}
			}
		}
		catch(Exception ex) {
			errorReporter.setError(ex, "client", -1);
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(Object object) {
		Activity activity = activityRef.get();
		Boolean isDestroyed = false;
		// destroyed is read only when the activity is still reachable.
		if(activity != null) isDestroyed = ((WhiteGloveActivity)activity).destroyed; 
		if(activity == null || (activity != null && isDestroyed)) {
			try {
				if(progressDialog.isShowing())
					progressDialog.dismiss();
			}
			catch(Exception ex) { }
			return;
		}
		
		// The dialog is dismissed before either the error or the success outcome is shown.
		try {
			if(progressDialog.isShowing())
				progressDialog.dismiss();
		}
		catch(Exception ex) { }
		
		if(errorReporter.hasError()) {
			errorReporter.showDialog(activity);
		}
		else {
			WhiteGloveActivity activityInstance = (WhiteGloveActivity)activity;
			// Without a calendar fragment the result is dropped, and no toast appears.
			if(activityInstance.calendarFragment == null)
				return;
			
			activityInstance.calendarFragment.setCalendarData(calendar);
			activityInstance.calendarFragment.reloadCalendar();
			Toast.makeText(activity, "Evaluation successfully scheduled", Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	protected void onPreExecute() {
		progressDialog.show();
	}
}
