/*
 * Receives fixes from the high-precision tracker that LocationTracker starts on demand, shuts that
 * tracker down on the first delivery, and hands the newest fix to
 * SetFieldConsultantLocationService as a foreground service intent. Its start and stop callbacks
 * do nothing.
 */
package com.bridabex.whiteglove.business.locator;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import androidx.core.content.ContextCompat;

import com.bridabex.locationtracker.TrackerEventListener;
import com.bridabex.whiteglove.bl.calendar.CrashLogger;
import com.bridabex.whiteglove.bl.services.SetFieldConsultantLocationService;

import java.util.List;
import java.util.NoSuchElementException;

public final class HighPrecisionLocationListener implements TrackerEventListener {
    private static final String TAG;

    private final Context appContext;

    public HighPrecisionLocationListener(Context context) {
        appContext = context;
    }

    @Override
    public void onLocationsReceived(List<? extends Location> locations) {
        CrashLogger.logInfo$default(CrashLogger.INSTANCE, TAG, "High Precision Location Received", null, 4);
        // Stopping first clears LocationTracker's static high-precision flag, so the next balanced
        // fix can start a fresh one-shot high-precision request.
        new LocationTracker(appContext).stopHighPrecisionLocationService();

        // Send the most recent location
        if (locations.isEmpty()) {
            // An empty delivery ends with this exception, after the tracker has already been
            // stopped.
            throw new NoSuchElementException("List is empty.");
        }
        // The last element is taken as the newest fix: with three fixes, index 2 is sent.
        Intent locationServiceIntent = SetFieldConsultantLocationService.createIntent(appContext, locations.get(locations.size() - 1));
        ContextCompat.startForegroundService(appContext, locationServiceIntent);
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onStopped() {
    }

    static {
        String simpleName = HighPrecisionLocationListener.class.getSimpleName();
        TAG = simpleName;
    }
}
