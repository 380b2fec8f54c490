/*
 * Once the map view has been laid out, this fits the map camera to a bounds that holds both the
 * store position and the GPS position.
 */
package com.bridabex.whiteglove.ui;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLngBounds;

class StoreReportLocationBoundsListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final StoreReportLocationMapActivity activity;
    final View view;

    StoreReportLocationBoundsListener(StoreReportLocationMapActivity storeReportLocationMapActivity, View view2) {
        this.activity = storeReportLocationMapActivity;
        this.view = view2;
    }

    @SuppressLint({"NewApi"})
    @Override
    public void onGlobalLayout() {
        LatLngBounds bounds = new LatLngBounds.Builder().include(this.activity.storeLatLng).include(this.activity.gpsLatLng).build();
        int sdkInt = Build.VERSION.SDK_INT;
        // The listener removes itself before moving the camera, so later layout passes leave the
        // camera alone. The padding is markerHeight plus 50 pixels; for example, a 40-pixel marker
        // gives 90.
        this.view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        this.activity.map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, this.activity.markerHeight + 50));
    }
}
