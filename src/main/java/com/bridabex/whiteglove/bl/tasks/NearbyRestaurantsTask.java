/*
 * Finds the stores within 6437 metres of a map centre in the background and shows them, with
 * nearby competitors, on the store locator map. The constructor prepares a cancellable progress
 * dialog that onPreExecute shows. doInBackground loads locator.stores, keeps those within the
 * straight-line distance of center, and fetches competitors when chainFlags is set. onPostExecute
 * dismisses the dialog and then either shows the error recorded in the shared ErrorReporter or
 * draws the stores and reports a count.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bridabex.whiteglove.logic.Competitor;
import com.bridabex.whiteglove.logic.Store2;
import com.bridabex.whiteglove.business.locator.StoreLocatorMap;
import com.bridabex.whiteglove.core.ErrorReporter;
import com.bridabex.whiteglove.ui.GlobalMapActivity;
import com.bridabex.whiteglove.ui.WhiteGloveActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NearbyRestaurantsTask extends AsyncTask<Void, Integer, Object> {
	ProgressDialog dialog;
	
	StoreLocatorMap locator;
	Location center;
	List<Competitor> restaurants;
    ErrorReporter errors = new ErrorReporter();
	/**
	 * Held weakly; onPostExecute treats a cleared reference as a closed screen.
	 */
	WeakReference<Activity> activityRef;

	public NearbyRestaurantsTask(StoreLocatorMap locator, Context context, Location center) {
		this.activityRef = new WeakReference<Activity>((Activity) context);		
		this.locator = locator;
		this.center = center;
		
		// The progress dialog is tied to the activity that started the task.
		this.dialog = new ProgressDialog(this.activityRef.get());
		
		this.dialog.setMessage("Getting restaurants near center of map...");
        this.dialog.setTitle("Processing");
        this.dialog.setCancelable(true);
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new RestaurantsCancelClick(this));
        this.dialog.setOnCancelListener(new RestaurantsCancelListener(this));
	}
		
	protected Object doInBackground(Void... foo) {
        List<Store2> result = null;   
        
        try {
        	// The filter below reads locator.stores, so it runs only when loading recorded no
        	// error.
        	this.locator.loadStores(this.errors, this);
	    	if (!this.errors.hasError()) {
	    		List<Store2> stores = new ArrayList<Store2>();
	    		// One Location object is reused for every store; only its latitude and longitude
	    		// change on each pass.
	    		Location storeCoord = new Location("store");
	    		
	    		// collect the stores which lie within about 4 miles
	    		// (6437 meters) of the map center
	    		for(Store2 store : this.locator.stores) {
					storeCoord.setLatitude(store.details.latitude);
	    			storeCoord.setLongitude(store.details.longitude);
					
					// distanceTo gives metres and the test is inclusive: a store at 6437.0 m is
					// kept, and one at 6437.5 m is dropped.
					if (this.center.distanceTo(storeCoord) <= 6437.0f)
						stores.add(store);
	    		}
		        
		        // Competitors are centred on the map centre, not on a store, and are fetched even
		        // when no store passed the distance filter.
		        if (this.locator.chainFlags != 0) {
			    	this.restaurants = (new Competitor()).fetchNearby(
			    		this.activityRef.get(), 
			            this.errors, 
			            this.center.getLatitude(),
			            this.center.getLongitude());
			            
			        // A failed competitor fetch returns null and discards the filtered stores;
			        // onPostExecute then shows the error.
			        if (this.errors.hasError()) 
			        	return result;
			    }		        
		        
		        result = stores; 
	    	}
        } 
        catch (Exception e) {
        	// Exceptions become a client error with code -1, which onPostExecute shows in its
        	// error dialog.
        	this.errors.setError(e, "client", -1);
        }		        
		
    	return result;
    }

    protected void onPostExecute(Object values) {
        List<Store2> stores = (List<Store2>) values;
        Exception e;
		Activity activity = activityRef.get();
	    Boolean closed = false;
	    
	    // WhiteGloveActivity reports closure through destroyed; any other non-null activity is
	    // read as a GlobalMapActivity.
	    if (activity instanceof WhiteGloveActivity)
	    	closed = ((WhiteGloveActivity) activity).destroyed;
        else if (activity != null)
        	closed = ((GlobalMapActivity) activity).closed;

		if (activity == null || closed) { 
    		try { if (this.dialog.isShowing()) this.dialog.dismiss(); }
            catch(Exception f) { }
    		
			return;
		}
		
        if (this.errors.hasError()) {
        	// dismiss progress dialog
        	try { if (this.dialog.isShowing()) this.dialog.dismiss(); } 
            catch(Exception f) { }
        		
            this.errors.showDialog(activity);
        }
        else {
        	this.locator.clearMarkers();
        	
        	if (stores != null) {
        		try {
	        		// The number in this toast is the value showResults returns, not
	        		// stores.size().
	        		if (stores.size() > 0) 
	        			Toast.makeText(activity,
	        				this.locator.showResults(stores, this.restaurants) + " restaurants found near center of map matching your filter criteria", 
	        				Toast.LENGTH_LONG).show();
	        		else {
	        			// showResults is still called with the empty list and any competitors
	        			// before the "none" toast.
	        			this.locator.showResults(stores, this.restaurants);
	        			
	        			Toast.makeText(activity, "There are no restaurants near center of map", Toast.LENGTH_LONG).show();
	        		}
        		}
        		catch (Exception f) {
        			// A drawing failure replaces any earlier error state and is shown at once.
        			this.errors.reset();
        			this.errors.setError(f, "client", -1);
        			this.errors.showDialog(activity);
        		}
        	}
        	else            		
        		Toast.makeText(activity, "Could not retrieve restaurants near center of map", Toast.LENGTH_LONG).show();
        	
	        try { if (this.dialog.isShowing()) this.dialog.dismiss(); }
	        catch(Exception f) { e = f; }
        }
    }
        
    protected void onPreExecute() {
    	this.dialog.show();
    }
        
}
