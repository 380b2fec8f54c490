/*
 * Dialog button handler that asks MainActivity to check the location permission and then clears
 * locationPermissionDenied once that call returns.
 */
package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;

class MainActivityConfirmClickListener implements DialogInterface.OnClickListener {
    final MainActivity mainActivity;

    MainActivityConfirmClickListener(final MainActivity activity) {
        this.mainActivity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        this.mainActivity.checkLocationPermission();
        this.mainActivity.locationPermissionDenied = false;
    }
}
