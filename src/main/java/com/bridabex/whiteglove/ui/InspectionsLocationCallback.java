/*
 * Forwards each fused-location result to InspectionsFragment, passing only the last location in
 * the result; any earlier locations in the same batch are not passed on.
 */
package com.bridabex.whiteglove.ui;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

class InspectionsLocationCallback extends LocationCallback {
    final InspectionsFragment fragment;

    InspectionsLocationCallback(InspectionsFragment fragment) {
        this.fragment = fragment;
    }

    public void onLocationResult(LocationResult locationResult) {
        fragment.onLocationChanged(locationResult.getLastLocation());
    }
};
