/*
 * Positive-button handler for LocationTracker's location-services dialog. It opens the system
 * location source settings screen through the tracker's context, whatever button index is passed.
 */
package com.bridabex.whiteglove.business.locator;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class LocationSettingsClickListener implements DialogInterface.OnClickListener {
    final LocationTracker tracker;

    LocationSettingsClickListener(LocationTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        this.tracker.context.startActivity(intent);
    }
}
