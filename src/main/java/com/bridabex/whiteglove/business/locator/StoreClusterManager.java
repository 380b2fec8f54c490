/*
 * Clusters store and competitor markers on a Google map and routes map clicks. The constructor
 * installs a distance-based algorithm, the custom renderer, the info-window adapter and this
 * object as click handler, and sends camera-idle events back to cluster(), so it should be built
 * once per map before items are added. Marker clicks are told apart by tag: the renderer tags
 * cluster markers with their Cluster and item markers with their item. Info-window clicks are also
 * passed to the supplied listener.
 */
package com.bridabex.whiteglove.business.locator;

import android.content.Context;

import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.algo.NonHierarchicalDistanceBasedAlgorithm;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowCloseListener;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

public class StoreClusterManager extends ClusterManager<ClusterItem> implements OnInfoWindowCloseListener{

	public interface ClusterClickListener {
		void onClusterClick(Marker clickedMarker);
	}

	private GoogleMap map;
	private ClusterClickListener listener;
	public StoreClusterManager(Context context, GoogleMap map, ClusterClickListener listener) {
		super(context, map);
		
		this.map = map;
		this.listener = listener;
		
		NonHierarchicalDistanceBasedAlgorithm<ClusterItem> clusterAlgorithm = new NonHierarchicalDistanceBasedAlgorithm<ClusterItem>();
		StoreClusterRenderer clusterRenderer = new StoreClusterRenderer(context, this.map, this);
		SimpleMarkerInfoWindow infoWindow = new SimpleMarkerInfoWindow(context);

		this.setAlgorithm(clusterAlgorithm);
		this.setRenderer(clusterRenderer);
		this.map.setInfoWindowAdapter(infoWindow);
		
		this.map.setOnMarkerClickListener(this);
		this.map.setOnInfoWindowClickListener(this);
		this.map.setOnInfoWindowCloseListener(this);
		this.map.setOnCameraIdleListener(new CameraIdleRelay(this));
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		super.onInfoWindowClick(marker);
		this.listener.onClusterClick(marker);
	}
	@Override
	public void onInfoWindowClose(Marker marker) {
		super.onInfoWindowClick(marker);
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		if (marker != null && marker.getTag() instanceof Cluster) {
			@SuppressWarnings("unchecked")
			Cluster<ClusterItem> cluster = (Cluster<ClusterItem>) marker.getTag();
			
	        // Zooms to fit every member of the cluster with 100 px padding; e.g. three stores
	        // spread over a city frame that whole area.
	        LatLngBounds.Builder builder = LatLngBounds.builder();
	        for (ClusterItem item : cluster.getItems()) {
	            if (item instanceof ClusterItem) {
	                LatLng position = item.getPosition();
	                builder.include(position);
	            }
	        }
	        LatLngBounds bounds = builder.build();
	        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 100);
	        this.map.animateCamera(cu);
		} else if (marker != null && marker.getTag() != null) {
			CameraUpdate cu = CameraUpdateFactory.newLatLng(marker.getPosition());
			this.map.animateCamera(cu);
			marker.showInfoWindow();
		}
		
		// Returning true consumes the click, so the map's own default click handling does not also
		// run.
		return true;
	}
}
