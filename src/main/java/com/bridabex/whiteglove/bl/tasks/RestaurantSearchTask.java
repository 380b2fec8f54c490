/*
 * Finds the user's client stores within a fixed radius and, when the filter asks for them, nearby
 * competitor restaurants, then draws the results on a StoreLocatorMap. doInBackground polls the
 * application's last known location once a second for up to a minute. It then has the locator load
 * its stores and keeps those within 6437 metres of that location. Competitors travel in the
 * restaurants field while the filtered stores are the task result. onPostExecute clears markers,
 * shows both lists, adds the current position, then either fits the bounds or zooms on the user.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.bridabex.whiteglove.WhiteGloveApp;
import com.bridabex.whiteglove.business.locator.StoreLocatorMap;
import com.bridabex.whiteglove.core.ErrorReporter;
import com.bridabex.whiteglove.logic.Competitor;
import com.bridabex.whiteglove.logic.Store2;
import com.bridabex.whiteglove.ui.GlobalMapActivity;
import com.bridabex.whiteglove.ui.WhiteGloveActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RestaurantSearchTask extends AsyncTask
{
    WeakReference<Activity> activityRef;
    ProgressDialog progressDialog;
    ErrorReporter errors = new ErrorReporter();

    StoreLocatorMap locator;
    /**
     * Written by doInBackground and read by onPostExecute; stays null when chainFlags is zero.
     */
    List<Competitor> restaurants;

    public RestaurantSearchTask(StoreLocatorMap locator, Context context)
    {
        // The cast throws ClassCastException if the given context is not an Activity.
        this.activityRef = new WeakReference<Activity>( (Activity) context );
        this.locator = locator;

        progressDialog = new ProgressDialog(this.activityRef.get());
        progressDialog.setMessage("Pinpointing your location and getting nearby restaurants. This may take up to 1 minute to get a precise location...");
        progressDialog.setTitle("Processing");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", new DismissClick(this));
        progressDialog.setOnCancelListener(new RestaurantSearchCancelListener(this));
    }

    @Override
    protected void onPreExecute(){
        progressDialog.show();
    }

    @Override
    protected Object doInBackground( Object[] p1 )
    {
        ArrayList<Store2> localStores = null;

        // Start of the one-minute timeout measured in the polling loop.
        Calendar start = Calendar.getInstance();

        // wait up to one minute for a location fix

        while(true){

            Activity activity = this.activityRef.get();
            if(activity == null){
                return null;
            }

            // Read from the application object; polling stops at the first non-null location.
            Location current = ((WhiteGloveApp) activity.getApplicationContext()).getLastKnownLocation();
            if(current != null){
                break;
            } else {
                try {
                    Thread.sleep(1 * 1000);
                    // Checked after each one-second sleep: a cancelled task, or more than 60000 ms
                    // since start, ends the search with null.
                    if(isCancelled() || Calendar.getInstance().getTimeInMillis() - start.getTimeInMillis() > 60000){
                        return null;
                    }
                } catch(InterruptedException e){
                    // An interruption is only logged and the loop keeps polling.
                    e.printStackTrace();
                }
            }

        }

        try
        {

            Location currentLocation;

            if(this.activityRef.get() != null){
                // Read again because the activity may have gone away during the wait.
                currentLocation = ((WhiteGloveApp) this.activityRef.get().getApplicationContext()).getLastKnownLocation();
            } else {
                return null;
            }

            if(currentLocation == null){
                return null;
            }

            // let's get local clients

            locator.loadStores(errors, this);
            if(errors.hasError()){
                return null;
            }

            // build a filtered list based on proximity

            localStores = new ArrayList<Store2>();
            // One Location is reused for every store, with its coordinates overwritten on each
            // pass.
            Location store = new Location("store");

            for(Store2 client : locator.stores){
                store.setLatitude(client.details.latitude);
                store.setLongitude(client.details.longitude);
                // distanceTo returns metres, so a store 6000 m away is kept and one 7000 m away is
                // dropped.
                if(currentLocation.distanceTo(store) <= 6437){
                    localStores.add(client);
                }
            }

            // let's get competitor restaurants

            if(locator.chainFlags != 0){
                Competitor worker = new Competitor();
                this.restaurants = worker.fetchNearby(activityRef.get(), errors, currentLocation.getLatitude(), currentLocation.getLongitude());
                if(errors.hasError()){
                    return null;
                }
            }

        }
        catch (Exception e)
        {
            // Any exception is recorded, so onPostExecute shows the error dialog instead of
            // results.
            errors.setError(e, "client", -1);
            return null;
        }

        return localStores;
    }

    @Override
    protected void onPostExecute(Object objStores)
    {

        List<Store2> stores = (List<Store2>) objStores;
        Activity context = activityRef.get();

        Boolean destroyed = false;

        // A host other than WhiteGloveActivity is cast to GlobalMapActivity, whose closed flag
        // plays the same role.
        if(context instanceof WhiteGloveActivity){
            destroyed = ((WhiteGloveActivity) context).destroyed;
        } else if(context != null) {
            destroyed = ((GlobalMapActivity) context).closed;
        }

        if(context != null && !destroyed)
        {
            if (errors.hasError())
            {
                try {
                    if(progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                } catch(Exception e){}
                errors.showDialog(context);
            }
            else
            {
                // Markers are cleared before either result branch, so a null result leaves the map
                // empty.
                locator.clearMarkers();

                if(stores != null)
                {
                    try
                    {

                        int stored = 0;

                        if(stores.size() > 0){
                            // The returned count feeds the toast and later chooses between fitting
                            // bounds and zooming; the empty-list branch still passes the
                            // competitor list to showResults.
                            stored = this.locator.showResults(stores, this.restaurants);
                            Toast.makeText(context, stored + " restaurants found near you matching your filter criteria", Toast.LENGTH_LONG).show();
                        } else {
                            this.locator.showResults(stores, this.restaurants);
                            Toast.makeText(context, "There are no restaurants near you", Toast.LENGTH_LONG).show();
                        }

                        Location currentLocation;
                        currentLocation = ((WhiteGloveApp) activityRef.get().getApplicationContext()).getLastKnownLocation();
                        if(currentLocation == null){
                            return;
                        }

                        locator.showCurrentLocation(currentLocation);
                        LatLng position = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());

                        // Adding the user's position to boundsPoints makes fitBounds frame it
                        // along with the results.
                        locator.boundsPoints.add(position);

                        // With a count of zero the camera centres on the user at zoom 12;
                        // otherwise it frames all bounds points.
                        if(stored == 0){
                            this.locator.map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 12));
                        } else {
                            this.locator.fitBounds();
                        }

                    }
                    catch (Exception e)
                    {
                        // Clearing first means only this exception is shown.
                        errors.reset();
                        errors.setError(e, "client", -1);
                        errors.showDialog(context);
                    }
                }
                else
                {
                    // A null result with no error means the location wait timed out, the activity
                    // was gone, or the location was null.
                    Toast.makeText(context, "Could not determine your location", Toast.LENGTH_LONG).show();
                }

                try {
                    if(progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                } catch(Exception e){}

            }
        }
        else
        {
            try {
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            } catch(Exception e){}
        }
    }
}
