/*
 * Saves a store's details to the server and, on success, makes the saved store current in the
 * inspections fragment and opens its signature tab. The constructor only stores the form values
 * and builds a cancelable progress dialog. doInBackground turns the state value into a country and
 * state index, then calls createStore on the fragment's existing store, mixing this task's values
 * with a few the fragment still holds. The Store2 that createStore returns is the task result.
 * onPostExecute treats an error, a null store and a real store as three separate outcomes.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bridabex.whiteglove.core.ErrorReporter;
import com.bridabex.whiteglove.logic.Store2;
import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.ui.InspectionsFragment;
import com.bridabex.whiteglove.ui.WhiteGloveActivity;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

public class SaveStoreTask extends AsyncTask<Void, Void, Object> {
	WeakReference<Activity> activityRef;
	ProgressDialog progressDialog;
	ErrorReporter errorReporter = new ErrorReporter();
	
	/**
	 * These are form values as given to the constructor, and all of them are strings except the
	 * two ids.
	 */
	int storeId, managerId;
	String storeNumber, daNumber, storeName,
		ownerFirstName, ownerLastName, ownerPhoneNumber, ownerEmail,
		managerFirstName, managerLastName, managerPhoneNumber, managerEmail,
		address, city, state, phoneNumber, zipcode, latitude, longitude,
		leaseAmount, camAmount, leaseRenewal;
	
	/**
	 * The parameter order differs from the createStore call below; for example, latitude comes
	 * before zipcode here.
	 */
	public SaveStoreTask(Context context, String storeNumber, String daNumber, String storeName,
			 int storeId, int managerId, String ownerFirstName, String ownerLastName,
			 String ownerPhoneNumber, String ownerEmail, String managerFirstName,
			 String managerLastName, String managerPhoneNumber, String managerEmail,
			 String address, String city, String state, String phoneNumber,
			 String latitude, String zipcode, String longitude, String leaseAmount,
			 String camAmount, String leaseRenewal) {
		
		// The context must be an Activity, or this cast throws.
		this.activityRef = new WeakReference<Activity>((Activity)context);
		this.storeNumber = storeNumber;
		this.daNumber = daNumber;
		this.storeName = storeName;
		this.storeId = storeId;
		this.managerId = managerId;
		this.ownerFirstName = ownerFirstName;
		this.ownerLastName = ownerLastName;
		this.ownerPhoneNumber = ownerPhoneNumber;
		this.ownerEmail = ownerEmail;
		this.managerFirstName = managerFirstName;
		this.managerLastName = managerLastName;
		this.managerPhoneNumber = managerPhoneNumber;
		this.managerEmail = managerEmail;
		this.address = address;
		this.city = city;
		this.state = state;
		this.phoneNumber = phoneNumber;
		this.latitude = latitude;
		this.zipcode = zipcode;
		this.longitude = longitude;
		this.leaseAmount = leaseAmount;
		this.camAmount = camAmount;
		this.leaseRenewal = leaseRenewal;
		
		progressDialog = new ProgressDialog(activityRef.get());
		progressDialog.setMessage("Saving restaurant...");
		progressDialog.setTitle("Processing");
		// The back key cancels the dialog and, through SaveStoreCancelListener, the task, but
		// touches outside the dialog do not.
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", new ProcessCancelButtonListener(this));
		progressDialog.setOnCancelListener(new SaveStoreCancelListener(this));
	}

	@Override
	protected Object doInBackground(Void... params) {
		try {
			if(activityRef.get() != null) {
				// The order here must match createStore, not the constructor: the values this task
				// does not hold (address2, district manager, remodel date) come from the fragment.
				InspectionsFragment f = ((WhiteGloveActivity)activityRef.get()).inspectionsFragment;
				// state must match an entry of the US or Canada value array exactly to get a real
				// index.
				List<String> us = Arrays.asList(activityRef.get().getResources().getStringArray(R.array.states_values_us));
				// countryId is 1 when state appears in the US value array and 0 otherwise. A value
				// not found there is looked up in the Canada array.
				int countryId = us.contains(state) ? 1 : 0;
				// stateId is the position within the chosen array. For example, the third US entry
				// gives countryId 1 and stateId 2, and a value in neither array gives countryId 0
				// and stateId -1.
				int stateId = countryId == 1 ? us.indexOf(state) : Arrays.asList(activityRef.get().getResources().getStringArray(R.array.states_values_canada)).indexOf(state);
				// The return value of createStore becomes the task result. If the activity is
				// gone, control skips this block and the method returns null.
				return f.store.createStore(
							activityRef.get(), address, f.store.address2, city, countryId, stateId, zipcode, phoneNumber,
						 	managerFirstName, managerLastName, managerEmail, managerPhoneNumber,
						 	ownerFirstName, ownerLastName, ownerEmail, ownerPhoneNumber,
						 	f.store.districtManagerFirstName, f.store.districtManagerLastName, f.store.districtManagerPhoneNumber, f.store.districtManagerEmail,
						 	leaseAmount, camAmount, leaseRenewal, f.remodelDateButton.getText().toString(), errorReporter
						);	
			}
		}
		catch(Exception ex) {
			// An exception leaves the result null and sets the error, so onPostExecute shows the
			// error dialog rather than the generic toast.
			errorReporter.setError(ex, "client", -1);
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(Object storeObject) {
		Store2 store = ((Store2)storeObject);
		
		Activity activity = activityRef.get();
		// When the activity has been collected or destroyed, the task only dismisses the dialog.
		if(activity == null || (activity != null && ((WhiteGloveActivity)activity).destroyed)) {
			try {
				if(progressDialog.isShowing())
					progressDialog.dismiss();
			}
			catch(Exception ex) { }
			return;
		}
		
		WhiteGloveActivity whiteGloveActivity = (WhiteGloveActivity)activity;
		
		// The dialog is dismissed before any of the three outcomes is shown.
		try {
			if(progressDialog.isShowing())
				progressDialog.dismiss();
		}
		catch(Exception ex) { }
		
		if(errorReporter.hasError()) {
			errorReporter.showDialog(activity);
		}
		else if(store == null) {
			// Reached when no error was recorded but no store came back, for example when
			// createStore returned null.
			Toast.makeText(activity, "There was an error saving the restaurant.", Toast.LENGTH_LONG).show();
		}
		else {
			// The saved store replaces the fragment's store, so later reads of
			// inspectionsFragment.store, including the values taken by the next save, see it.
			whiteGloveActivity.inspectionsFragment.store = store;
			whiteGloveActivity.inspectionsFragment.showSignatureTab(true);
			Toast.makeText(activity, "Restaurant saved successfully.", Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	protected void onPreExecute() {
		progressDialog.show();
	}

}
