/*
 * Once the view has been laid out, moves the map camera so that every point in the activity's
 * mapPoints is in view, then stops listening.
 */
package com.bridabex.whiteglove.ui;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

class WhosWorkingLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final WhosWorkingActivity activity;
    final View rootView;

    WhosWorkingLayoutListener(WhosWorkingActivity whosWorkingActivity, View view) {
        this.activity = whosWorkingActivity;
        this.rootView = view;
    }

    @Override
    @SuppressLint("NewApi")
    public void onGlobalLayout() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // Building the bounds needs at least one point in mapPoints.
        for (LatLng include : this.activity.mapPoints) {
            builder.include(include);
        }
        LatLngBounds build = builder.build();
        // The listener is removed before the camera moves, so later layout passes do not move the
        // camera again. The bounds update needs the map view's size, which is only known after
        // layout.
        this.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // The padding is markerHeight plus 50 pixels, so a marker height of 80 gives 130.
        this.activity.map.moveCamera(CameraUpdateFactory.newLatLngBounds(build, this.activity.markerHeight + 50));
    }
}
