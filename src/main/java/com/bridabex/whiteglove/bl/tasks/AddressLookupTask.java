package com.bridabex.whiteglove.bl.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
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
import java.util.List;

/**
 * Finds an address through the device's geocoder, pins it as the map's target and draws the
 * stores within about 4 miles of it, plus competitors when chain flags are set.
 */
public class AddressLookupTask extends AsyncTask<String, Integer, Object> {
	ProgressDialog dialog;
	
	StoreLocatorMap locator;
	String address;
	LatLng target;
	String targetTitle;
	List<Competitor> restaurants;
    ErrorReporter errors = new ErrorReporter();
	WeakReference<Activity> activityRef;

	public AddressLookupTask(StoreLocatorMap locator, Context context) {
		this.activityRef = new WeakReference<Activity>((Activity) context);		
		this.locator = locator;
		
		this.dialog = new ProgressDialog(this.activityRef.get());
		
		this.dialog.setMessage("Looking up address...");
        this.dialog.setTitle("Processing");
        this.dialog.setCancelable(true);
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new AddressCancelClick());
        this.dialog.setOnCancelListener(new AddressCancelListener(this));
	}
		
	protected Object doInBackground(String... query) {
        List<Store2> result = null;   
        this.address = query[0];
        
        try {
        	Geocoder geocoder = new Geocoder(this.activityRef.get());
        	List<Address> found = geocoder.getFromLocationName(this.address, 1);
        	
        	// An address the geocoder does not know returns null with no error, which
        	// onPostExecute reports as not found.
        	if (found == null || found.isEmpty()) return result;
        	
        	Address place = found.get(0);
        	this.target = new LatLng(place.getLatitude(), place.getLongitude());
        	this.targetTitle = place.getMaxAddressLineIndex() >= 0 ? place.getAddressLine(0) : this.address;
        	
        	this.locator.loadStores(this.errors, this);
	    	if (!this.errors.hasError()) {
	    		List<Store2> stores = new ArrayList<Store2>();
	    		Location targetCoord = new Location("address");
	    		targetCoord.setLatitude(this.target.latitude);
	    		targetCoord.setLongitude(this.target.longitude);
	    		Location storeCoord = new Location("store");
	    		
	    		// collect the stores which lie within about 4 miles
	    		// (6437 meters) of the address
	    		for(Store2 store : this.locator.stores) {
					storeCoord.setLatitude(store.details.latitude);
	    			storeCoord.setLongitude(store.details.longitude);
					
					if (targetCoord.distanceTo(storeCoord) <= 6437.0f)
						stores.add(store);
	    		}
		        
		        if (this.locator.chainFlags != 0) {
			    	this.restaurants = (new Competitor()).fetchNearby(
			    		this.activityRef.get(), 
			            this.errors, 
			            this.target.latitude,
			            this.target.longitude);
			            
			        if (this.errors.hasError()) 
			        	return result;
			    }		        
		        
		        result = stores; 
	    	}
        } 
        catch (Exception e) {
        	this.errors.setError(e, "client", -1);
        }		        
		
    	return result;
    }

    protected void onPostExecute(Object values) {
        List<Store2> stores = (List<Store2>) values;
		Activity activity = activityRef.get();
	    Boolean closed = false;
	    
	    if (activity instanceof WhiteGloveActivity)
	    	closed = ((WhiteGloveActivity) activity).destroyed;
        else if (activity != null)
        	closed = ((GlobalMapActivity) activity).closed;

		if (activity == null || closed) { 
    		try { if (this.dialog.isShowing()) this.dialog.dismiss(); }
            catch(Exception f) { }
    		
			return;
		}
		
    	try { if (this.dialog.isShowing()) this.dialog.dismiss(); } 
        catch(Exception f) { }
        
        if (this.errors.hasError()) {
            this.errors.showDialog(activity);
        }
        else {
        	this.locator.clearMarkers();
        	
        	if (stores != null) {
        		try {
        			// The address gets the target pin, which showResults adds to the bounds.
        			this.locator.targetPosition = this.target;
        			this.locator.targetTitle = this.targetTitle;
        			
	        		int count = this.locator.showResults(stores, this.restaurants);
	        		if (stores.size() > 0) 
	        			Toast.makeText(activity,
	        				count + " restaurants found near " + this.targetTitle + " matching your filter criteria", 
	        				Toast.LENGTH_LONG).show();
	        		else
	        			Toast.makeText(activity, "There are no restaurants near " + this.targetTitle, Toast.LENGTH_LONG).show();
	        		
	        		this.locator.fitBounds();
        		}
        		catch (Exception f) {
        			this.errors.reset();
        			this.errors.setError(f, "client", -1);
        			this.errors.showDialog(activity);
        		}
        	}
        	else            		
        		Toast.makeText(activity, "No location was found for the address " + this.address, Toast.LENGTH_LONG).show();
        }
    }
        
    protected void onPreExecute() {
    	this.dialog.show();
    }

	static class AddressCancelClick implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int button) { dialog.cancel(); }
	}

	static class AddressCancelListener implements DialogInterface.OnCancelListener {
		final AddressLookupTask task;

		AddressCancelListener(AddressLookupTask task) { this.task = task; }

		public void onCancel(DialogInterface dialog) { this.task.cancel(false); }
	}
}
