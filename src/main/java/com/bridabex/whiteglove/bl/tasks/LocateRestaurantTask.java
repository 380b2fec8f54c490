/*
 * Looks up one restaurant by its number in the background and draws it on the store locator map.
 * The constructor builds a cancellable progress dialog, and onPreExecute shows it. doInBackground
 * loads the locator's stores and picks the first one whose storeNumber matches, ignoring case;
 * when chainFlags is set, it also fetches competitors near that store into the restaurants field.
 * onPostExecute dismisses the dialog, then either reports the error held in the shared
 * ErrorReporter or draws the store and frames the map on it.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.bridabex.whiteglove.logic.Competitor;
import com.bridabex.whiteglove.logic.Store2;
import com.bridabex.whiteglove.business.locator.StoreLocatorMap;
import com.bridabex.whiteglove.core.ErrorReporter;
import com.bridabex.whiteglove.ui.GlobalMapActivity;
import com.bridabex.whiteglove.ui.WhiteGloveActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.common.ui.util.ActivityHelper;

public class LocateRestaurantTask extends AsyncTask<Void, Integer, Object> {
	ProgressDialog progressDialog;
	
	StoreLocatorMap locator;
	String restaurantNumber;
	List<Competitor> restaurants;
    /**
     * Written by doInBackground and read by onPostExecute to choose between an error dialog, a
     * toast and drawing results.
     */
    ErrorReporter errors = new ErrorReporter();
	/**
	 * Held weakly; onPostExecute treats a cleared reference as a closed screen and only dismisses
	 * the dialog.
	 */
	WeakReference<Activity> activityRef;

	public LocateRestaurantTask(StoreLocatorMap locator, Context context, String restaurantNumber) {
		// The context must be an Activity, or this cast throws ClassCastException.
		this.activityRef = new WeakReference<Activity>((Activity) context);		
		this.locator = locator;
		this.restaurantNumber = restaurantNumber;
		
		this.progressDialog = new ProgressDialog(this.activityRef.get());
		
		this.progressDialog.setMessage(ActivityHelper.newBuilder("Locating restaurant #").append(this.restaurantNumber).append("...").toString());
        this.progressDialog.setTitle("Processing");
        // Back and the Cancel button may cancel the dialog, but a touch outside may not;
        // cancelling fires LocateCancelListener, which cancels this task.
        this.progressDialog.setCancelable(true);
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new LocateCancelClick(this));
        this.progressDialog.setOnCancelListener(new LocateCancelListener(this));
	}
		
	protected Object doInBackground(Void... foo) {
        Store2 result = null;   
        
        try {
        	// Every later step reads locator.stores and runs only when this load recorded no
        	// error.
        	this.locator.loadStores(this.errors, this);
	    	if (!this.errors.hasError()) {
	    		// get store whose restaurant number matches restaurantNumber
	    		Store2 store = null;
	    		// Linear scan where the first case-insensitive match wins, so "12a" finds store
	    		// "12A" and later duplicates are ignored.
	    		Iterator<Store2> i = this.locator.stores.iterator();
	    		
	    		while(i.hasNext()) {
	    			Store2 candidate = i.next();
	    			
	    			if (candidate.storeNumber.equalsIgnoreCase(this.restaurantNumber)) {
	    				store = candidate;
	    				break;
	    			}
	    		}
	    		
	    		// No match leaves result null with no error, so onPostExecute shows the "not
	    		// found" toast.
	    		if (store == null) return result;
	    		
		        // Competitors are fetched only when chainFlags is non-zero, centred on the matched
		        // store's coordinates; otherwise restaurants stays null.
		        if (this.locator.chainFlags != 0) {
			    	this.restaurants = (new Competitor()).fetchNearby(
			    		this.activityRef.get(), 
			            this.errors, 
			            store.details.latitude,
			            store.details.longitude);
			            
			        // A failed competitor fetch returns null with the error recorded, so the store
			        // is not drawn.
			        if (this.errors.hasError()) 
			        	return result;
			    }
		        
		        result = store; 
	    	}
        } 
        catch (Exception e) {
        	// Any exception becomes a client error with code -1, which is shown as a dialog rather
        	// than the 404 toast.
        	this.errors.setError(e, "client", -1);
        }		        
		
    	return result;
    }

    /**
     * Runs on the UI thread; AsyncTask calls onCancelled instead of this method when the task was
     * cancelled.
     */
    protected void onPostExecute(Object values) {
        Store2 store = (Store2) values;
        Exception e;
		Activity activity = activityRef.get();
	    Boolean closed = false;
	    
	    // WhiteGloveActivity reports closure through destroyed; any other non-null activity is
	    // cast to GlobalMapActivity, and its closed flag is read.
	    if (activity instanceof WhiteGloveActivity)
	    	closed = ((WhiteGloveActivity) activity).destroyed;
        else if (activity != null)
        	closed = ((GlobalMapActivity) activity).closed;

		// A gone or closed screen only gets its dialog dismissed; failures while dismissing are
		// swallowed.
		if (activity == null || closed) { 
    		try { if (this.progressDialog.isShowing()) this.progressDialog.dismiss(); }
            catch(Exception f) { }
    		
			return;
		}
		
        if (this.errors.hasError()) {
        	// dismiss progress dialog
        	try { if (this.progressDialog.isShowing()) this.progressDialog.dismiss(); } 
            catch(Exception f) { }
            
            // Error code 404 gets the same toast as a missing number, and every other code gets
            // the error dialog.
            if (this.errors.errorCode == 404)
            	Toast.makeText(activity, ActivityHelper.newBuilder("No restaurants were found having restaurant #").append(this.restaurantNumber).toString(), Toast.LENGTH_LONG).show();
            else	        		
            	this.errors.showDialog(activity);
        }
        else {
        	this.locator.clearMarkers();
        	
        	if (store != null) {
        		try {
	        		List<Store2> stores = new ArrayList<Store2>();
	        		stores.add(store);
	        		
	        		// showResults returns a count; a count of 0 means the single store did not
	        		// pass the map's filter criteria.
	        		if (this.locator.showResults(stores, this.restaurants) == 0) 
	        			Toast.makeText(activity, "No restaurants were found having restaurant #" + this.restaurantNumber + " and matching your criteria", Toast.LENGTH_LONG).show();
	        		else {
	        			LatLng storeCoord = new LatLng(store.details.latitude, store.details.longitude);
	        			
	        			// Replacing the bounds points with only the store's coordinate makes
	        			// fitBounds frame that one store.
	        			this.locator.boundsPoints.clear();
	        			this.locator.boundsPoints.add(storeCoord);

	        			this.locator.fitBounds();
	        		}
        		}
        		catch (Exception f) {
        			// A drawing failure replaces any earlier error state and is shown at once,
        			// because the error branch has already been passed.
        			this.errors.reset();
        			this.errors.setError(f, "client", -1);
        			this.errors.showDialog(activity);
        		}
        	}
        	else
        		Toast.makeText(activity, ActivityHelper.newBuilder("No restaurants were found having restaurant #").append(this.restaurantNumber).toString(), Toast.LENGTH_LONG).show();
        			
        	try { if (this.progressDialog.isShowing()) this.progressDialog.dismiss(); }
	        catch(Exception f) { e = f; }
        }
    }
        
    protected void onPreExecute() {
    	this.progressDialog.show();
    }
        
}
