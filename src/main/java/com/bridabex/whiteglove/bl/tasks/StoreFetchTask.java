/*
 * Fetches a store's inspection history in the background and shows it through the inspections
 * fragment, with an optional progress dialog. Two public flags steer the UI side: deliverResult
 * lets a caller drop the result, and showProgress decides whether the dialog is shown and
 * dismissed. The constructor reads showProgress while it still holds its initial true, so the
 * dialog is configured in every case. Setting the flag after construction only affects
 * onPreExecute and the dismiss calls.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bridabex.whiteglove.core.ErrorReporter;
import com.bridabex.whiteglove.logic.Store2;
import com.bridabex.whiteglove.logic.StoreInspection;
import com.bridabex.whiteglove.ui.WhiteGloveActivity;

import java.lang.ref.WeakReference;
import java.util.List;

public class StoreFetchTask extends AsyncTask<Void, Void, Object> {
	/**
	 * Held weakly as a Context. onPostExecute casts it to an Activity and then to
	 * WhiteGloveActivity.
	 */
	WeakReference<Context> contextRef;
	Store2 store;
	public Boolean forceRefresh;
    /**
     * When false, onPostExecute returns first and leaves both the dialog and the UI untouched.
     */
    public Boolean deliverResult = true;
    public Boolean showProgress = true;
	ProgressDialog progressDialog;
	ErrorReporter errorReporter = new ErrorReporter();
	
	public StoreFetchTask(Context context, Store2 store, Boolean forceRefresh) {
		contextRef = new WeakReference<Context>(context);
		progressDialog = new ProgressDialog(contextRef.get());
		this.store = store;
		this.forceRefresh = forceRefresh;

		if(showProgress) {
			progressDialog.setMessage("Getting restaurant history...");
			progressDialog.setTitle("Processing");
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE,
					"Cancel", new DistrictCancelButtonListener(this));
			progressDialog.setOnCancelListener(new DistrictCancelListener(this));
		}
	}

	@Override
	protected Object doInBackground(Void... params) {
		List<StoreInspection> inspections = null;
		StoreInspection calendar = new StoreInspection();
		try {
			if(contextRef.get() != null) {
				// The task itself is passed along with forceRefresh. inspections stays null if the
				// context is gone or the call throws.
				inspections = calendar.fetchMonthInspections(store.storeId, store.storeNumber, contextRef.get(), this, errorReporter, forceRefresh);
			}
		}
		catch(Exception ex) {
			errorReporter.setError(ex, "client", -1);
		}
		return inspections;
	}

	@Override
	protected void onPostExecute(Object inspectionsObject) {
		@SuppressWarnings("unchecked")
		List<StoreInspection> inspections = (List<StoreInspection>) inspectionsObject;

		// This check comes before the dialog handling, so a dropped result also skips the dismiss
		// below.
		if(!deliverResult) return;

		Activity activity = (Activity)contextRef.get();
		// When the activity has been collected or destroyed, the task only dismisses the dialog,
		// and only if showProgress allows.
		if(activity == null || (activity != null && ((WhiteGloveActivity)activity).destroyed)) {
			try {
				if(showProgress && progressDialog.isShowing())
					progressDialog.dismiss();
			}
			catch(Exception ex) { }
			return;
		}

		if(errorReporter.hasError()) {
			try {
				if(showProgress && progressDialog.isShowing())
					progressDialog.dismiss();
			}
			catch(Exception ex) { }
			errorReporter.showDialog(activity);
		}
		else {
			// Null and empty are treated alike, and both show this toast instead of the history.
			if(inspections == null || inspections.size() == 0) {
				Toast.makeText(activity, "No evaluations for this restaurant as of a year ago", Toast.LENGTH_LONG).show();
			}
			else {
				((WhiteGloveActivity)activity).inspectionsFragment.showStoreHistory(inspections, true);
			}
		}

		// This final dismiss runs after either branch. On the error path the dialog is already
		// gone, so isShowing skips the call.
		try {
			if(showProgress && progressDialog.isShowing())
				progressDialog.dismiss();
		}
		catch(Exception ex) { }
	}

	@Override
	protected void onPreExecute() {
		if(showProgress) {
			progressDialog.show();
		}
	}
}
