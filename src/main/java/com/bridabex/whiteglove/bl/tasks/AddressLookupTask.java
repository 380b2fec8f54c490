/*
 * Geocodes an address on the background thread and stores the first match as the target point, its
 * title and the search centre. It then hands over to the inherited search. onPostExecute dismisses
 * the dialog, reports errors, and otherwise pins the target and draws the stores the search
 * returned. A null list means the address was not found.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.bridabex.whiteglove.logic.Store2;
import com.bridabex.whiteglove.business.locator.StoreLocatorMap;
import com.bridabex.whiteglove.ui.GlobalMapActivity;
import com.bridabex.whiteglove.ui.WhiteGloveActivity;

import java.util.List;

/**
 * Finds an address through the device's geocoder, pins it as the map's target and draws the
 * stores within about 4 miles of it, plus competitors when chain flags are set: the search around
 * the map centre, with the address as its centre.
 */
public class AddressLookupTask extends NearbyRestaurantsTask {
	/**
	 * These fields are written in doInBackground and read in onPostExecute.
	 */
	String address;
	LatLng target;
	String targetTitle;

	public AddressLookupTask(StoreLocatorMap locator, Context context) {
		super(locator, context, null);
		this.dialog.setMessage("Looking up address...");
	}

	/** The map hands the address over as the task's parameter. */
	public AddressLookupTask execute(String address) {
		// The address is stored before execute() starts the task, so it is set before
		// doInBackground reads it.
		this.address = address;
		execute();
		return this;
	}

	protected Object doInBackground(Void... foo) {
        try {
        	// Asks for at most one match.
        	List<Address> found = new Geocoder(this.activityRef.get()).getFromLocationName(this.address, 1);
        	
        	// An address the geocoder does not know returns null with no error, which
        	// onPostExecute reports as not found.
        	if (found == null || found.isEmpty()) return null;
        	
        	Address place = found.get(0);
        	this.target = new LatLng(place.getLatitude(), place.getLongitude());
        	// getMaxAddressLineIndex is -1 when the match has no address lines, so the title falls
        	// back to the typed address.
        	this.targetTitle = place.getMaxAddressLineIndex() >= 0 ? place.getAddressLine(0) : this.address;
        	// The centre is set before super.doInBackground runs the search.
        	this.center = new Location("address");
        	this.center.setLatitude(this.target.latitude);
        	this.center.setLongitude(this.target.longitude);
        } 
        catch (Exception e) {
        	this.errors.setError(e, "client", -1);
        	// Returning null skips the inherited search; onPostExecute then sees the recorded
        	// error.
        	return null;
        }
    	// The inherited search returns the list of stores that onPostExecute casts.
    	return super.doInBackground(foo);
    }

    protected void onPostExecute(Object values) {
        List<Store2> stores = (List<Store2>) values;
		Activity activity = activityRef.get();
	    Boolean closed = false;
	    
	    // Any non-null activity that is not a WhiteGloveActivity is cast to GlobalMapActivity, so
	    // a different screen type throws ClassCastException here.
	    if (activity instanceof WhiteGloveActivity)
	    	closed = ((WhiteGloveActivity) activity).destroyed;
        else if (activity != null)
        	closed = ((GlobalMapActivity) activity).closed;

    	// The dialog is dismissed before the closed check, so it never outlives the task.
    	try { if (this.dialog.isShowing()) this.dialog.dismiss(); } 
        catch(Exception f) { }
		if (activity == null || closed) return;
        
        if (this.errors.hasError()) {
            this.errors.showDialog(activity);
        }
        else {
        	// Old markers are cleared before anything is drawn, including when nothing is found.
        	this.locator.clearMarkers();
        	
        	if (stores != null) {
        		try {
        			// The address gets the target pin, which showResults adds to the bounds.
        			this.locator.targetPosition = this.target;
        			this.locator.targetTitle = this.targetTitle;
        			
	        		// count is the number shown after the filter, while the choice of message
	        		// depends on stores.size(). For example, 5 stores with none passing the filter
	        		// still give "0 restaurants found near …".
	        		int count = this.locator.showResults(stores, this.restaurants);
	        		if (stores.size() > 0) 
	        			Toast.makeText(activity,
	        				count + " restaurants found near " + this.targetTitle + " matching your filter criteria", 
	        				Toast.LENGTH_LONG).show();
	        		else
	        			Toast.makeText(activity, "There are no restaurants near " + this.targetTitle, Toast.LENGTH_LONG).show();
	        		
	        		// Fits the map to everything drawn, including the target pin.
	        		this.locator.fitBounds();
        		}
        		catch (Exception f) {
        			// The error is reset first, so only this drawing failure appears in the
        			// dialog.
        			this.errors.reset();
        			this.errors.setError(f, "client", -1);
        			this.errors.showDialog(activity);
        		}
        	}
        	else            		
        		Toast.makeText(activity, "No location was found for the address " + this.address, Toast.LENGTH_LONG).show();
        }
    }
}
