/*
 * Forwards each camera-idle event from the map to the given cluster manager, so markers are
 * reclustered after every pan or zoom.
 */
package com.bridabex.whiteglove.business.locator;

import com.google.android.gms.maps.GoogleMap;

class CameraIdleRelay implements GoogleMap.OnCameraIdleListener
{
    final StoreClusterManager manager;

    CameraIdleRelay(StoreClusterManager manager)
    {
        this.manager = manager;
    }

    @Override
    public void onCameraIdle() {
        manager.cluster();
    }
}
