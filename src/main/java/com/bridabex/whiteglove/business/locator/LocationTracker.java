/*
 * Front end for two trackers held by the LocationTrackerManager singleton under fixed ids: a
 * balanced tracker whose interval comes from preferences, and a high-precision tracker started on
 * demand. The balanced tracker reports to LocationNotificationListener, which asks for a
 * high-precision fix; HighPrecisionLocationListener then stops that tracker after its first
 * delivery. Beacon ranging starts and stops together with the balanced tracker. A dialog can send
 * the user to location settings when both providers are off.
 */
package com.bridabex.whiteglove.business.locator;

import android.app.AlertDialog;
import android.content.Context;
import android.location.LocationManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.bridabex.locationtracker.LocationTrackerManager;
import com.bridabex.locationtracker.LocationTrackerManager.TrackerOptions;
import com.bridabex.whiteglove.logic.SessionManager;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;
import com.bridabex.whiteglove.logic.WorkdayManager;

public class LocationTracker {
    /**
     * This is static so that start calls made through different LocationTracker objects do not
     * start the high-precision tracker twice. Only stopHighPrecisionLocationService clears it.
     */
    private static boolean highPrecisionActive = false;

    /**
     * -1 means not yet assigned. LocationNotificationListener sets it and uses it for both its
     * notification and its pending intent.
     */
    public static int notificationId = -1;

    private static String TAG = "f";
    private static String balancedTrackerId = "BalancedLocationTracker";
    private static String highPrecisionTrackerId = "HighPrecisionLocationTracker";

    /**
     * Package-visible so that LocationSettingsClickListener can launch the settings screen with
     * it.
     */
    Context context;
    WhiteGlovePreferences prefs;

    public LocationTracker(Context context) {
        this.context = context;
        prefs = WhiteGlovePreferences.getInstance(this.context.getApplicationContext());
    }

    /**
     * With 24/7 tracking on, this does nothing unless ignoreTrackingReq is true. Otherwise it
     * stops the balanced tracker and beacon ranging, and leaves any high-precision tracker
     * running.
     */
    public void stopTracking(Boolean ignoreTrackingReq) {
        Crashlytics.log(Log.DEBUG, TAG, "stopLocationService(ignore247: " + ignoreTrackingReq + ")");
        if (prefs.getTracking247() && !ignoreTrackingReq) return;
        LocationTrackerManager.Companion.getInstance().stopTracker(balancedTrackerId);
        BeaconRangeManager.getInstance(context.getApplicationContext()).stop();
    }

    /**
     * Requires a logged-in session plus one of: tracking on, 24/7 tracking, on break with break
     * tracking enabled, or on lunch with lunch tracking enabled. Being on break alone is not
     * enough.
     */
    public Boolean isTrackingRequired() {
        WorkdayManager timeSheet = new WorkdayManager(context);
        boolean trackingRequired = (new SessionManager(context).isLoggedIn() &&
                (prefs.getTrackingON()
                        || prefs.getTracking247()
                        || (timeSheet.isOnBreak() && prefs.getTrackingOnBreak())
                        || (timeSheet.isOnLunch() && prefs.getTrackingOnLunch()))
        );
        return trackingRequired;
    }

    public void startHighPrecisionLocationService() {
        if(!highPrecisionActive) {
            highPrecisionActive = true;
            Crashlytics.log(Log.DEBUG, TAG, "startHighPrecisionLocationService");
            // Tracker Settings
            TrackerOptions trackerSettings = new TrackerOptions(10000, 5000, 20000, 100);
            LocationTrackerManager.Companion.getInstance().startTracker(highPrecisionTrackerId, trackerSettings, new HighPrecisionLocationListener(context));
        }
    }

    public void startLocationService() {
        Crashlytics.log(Log.DEBUG, TAG, "startLocationService");
        // Tracker Settings
        int fastestInterval = prefs.getTrackingUpdateFrequency() * 60 * 1000;
        TrackerOptions trackerSettings = new TrackerOptions(fastestInterval, fastestInterval / 2, fastestInterval * 2, 102);
        // Each start creates a new LocationNotificationListener, and its constructor keeps any
        // notification id already assigned.
        LocationTrackerManager.Companion.getInstance().startTracker(balancedTrackerId, trackerSettings, new LocationNotificationListener(context));
        BeaconRangeManager.getInstance(context.getApplicationContext()).start();
    }

    public void stopHighPrecisionLocationService() {
        LocationTrackerManager.Companion.getInstance().stopTracker(highPrecisionTrackerId);
        // Clearing the flag lets the next balanced fix start another high-precision request.
        highPrecisionActive = false;
    }

    public void stopLocationService() {
        Crashlytics.log(Log.DEBUG, TAG, "stopLocationService");
        // Passing false means nothing stops while 24/7 tracking is on.
        stopTracking(false);
    }

    public void showLocationSettingsDialog() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The dialog appears only when both the GPS and network providers are off.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            // notify user to turn on location settings
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Location Services Not Enabled");
            builder.setMessage("In order to operate properly, White Glove needs GPS and Network Location services enabled in the phone settings. Please click on 'Open Location Settings' to enable them.");
            // Because the dialog is not cancelable, the settings button is the only way to dismiss
            // it.
            builder.setCancelable(false);
            builder.setPositiveButton("Open Location Settings", new LocationSettingsClickListener(this));

            AlertDialog alert = builder.create();
            alert.show();
        }
    }
}
