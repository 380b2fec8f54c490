/*
 * Callbacks for a tracker starting, stopping and delivering batches of locations.
 */
package com.bridabex.locationtracker;

import android.location.Location;

import java.util.List;

public interface TrackerEventListener {
    void onStarted();

    void onStopped();

    void onLocationsReceived(List<? extends Location> locations);
}
