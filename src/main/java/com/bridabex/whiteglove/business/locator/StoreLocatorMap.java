/*
 * Holds the state of the store locator map and rebuilds its markers. Search methods start
 * background tasks that are given this object; loadStores, which takes the running task for
 * cancellation checks, fills the territory store list and this month's inspections, each only
 * while still null. showResults then clears the map, filters stores by filterFlags and competitors
 * by chainFlags, redraws the current and target pins, hands all items to the cluster manager and
 * collects the points that fitBounds later frames. Positions and markers persist across these
 * calls, so clearMarkers and showCurrentLocation change what the next showResults draws.
 */
package com.bridabex.whiteglove.business.locator;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;


import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterItem;
import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.WhiteGloveApp;
import com.bridabex.whiteglove.core.ApiClient;
import com.bridabex.whiteglove.core.ErrorReporter;
import com.bridabex.whiteglove.logic.Competitor;
import com.bridabex.whiteglove.logic.Inspection;
import com.bridabex.whiteglove.logic.InspectionCalendar;
import com.bridabex.whiteglove.logic.Store;
import com.bridabex.whiteglove.logic.Store2;
import com.bridabex.whiteglove.logic.StoreHours;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;
import com.bridabex.whiteglove.bl.tasks.AddressLookupTask;
import com.bridabex.whiteglove.bl.tasks.LocateRestaurantTask;
import com.bridabex.whiteglove.bl.tasks.NearbyRestaurantsTask;
import com.bridabex.whiteglove.bl.tasks.RestaurantSearchTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreLocatorMap {
    /**
     * Items handed to the cluster manager by the last showResults; rebuilt on every call.
     */
    ArrayList<ClusterItem> clusterItems;
    /**
     * Extra padding in pixels added to a 50 px base when fitBounds frames the points.
     */
    int boundsPadding;

    public GoogleMap map;
    public StoreClusterManager clusterManager;
    public Store2 selectedStore;
    public Marker currentMarker;
    public LatLng currentPosition;
    public Marker targetMarker;
    public LatLng targetPosition;
    public String targetTitle;
    public List<Store2> stores;
    public List<Inspection> brands;
    public List<Competitor> chains;
    /**
     * Bit set read by filterStores: 0x1 open now, 0x2 open 24 hours, 0x4 drive-thru, 0x8 all-day
     * breakfast, 0x10 delivery, 0x20 store appears in brands, 0x40 online orders; every set bit
     * must pass.
     */
    public int filterFlags;
	/**
	 * Bit set read by showResults, one bit per competitor id from 1 for burger_king up to 128 for
	 * wendys; e.g. 9 shows burger_king and mcdonalds.
	 */
	public int chainFlags;
    /**
     * Filled by showResults from filtered stores, shown chains and the current and target
     * positions; territory stores added at the end of showResults are not included.
     */
    public ArrayList<LatLng> boundsPoints = new ArrayList<LatLng>();
    
    private Context context;
    private List<Store2> storeList;

    public StoreLocatorMap(Context context, GoogleMap map, LatLng currentPosition, Store2 selectedStore, StoreClusterManager clusterManager) {
        this.context = context;
        this.map = map;
        this.clusterManager = clusterManager;
        this.selectedStore = selectedStore;
        this.currentPosition = currentPosition;
    }

    /**
     * Moves the camera without animation so every collected point is visible, and does nothing
     * when there are none. As with any bounds update given only padding, the map view must already
     * be laid out.
     */
    public void fitBounds() {
        if (boundsPoints.size() > 0) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng latLng : boundsPoints) {
                builder.include(latLng);
            }
            LatLngBounds bounds = builder.build();
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, boundsPadding + 50);
            this.map.moveCamera(cu);
        }
    }

    public void searchByText(String address) {
        new LocateRestaurantTask(this, this.context, address).execute();
    }

    public void searchAtMapCenter() {
        // The camera's current target is passed to the task as a Location built from its latitude
        // and longitude.
        LatLng y = this.map.getCameraPosition().target;
        Location myLocation = new Location("center");
        myLocation.setLatitude(y.latitude);
        myLocation.setLongitude(y.longitude);

        new NearbyRestaurantsTask(this, this.context, myLocation).execute();
    }

    public void searchCurrentArea() {
        ((WhiteGloveApp)this.context.getApplicationContext()).setLastKnownLocation((Location) null);
        new RestaurantSearchTask(this, this.context).execute();
    }

    /**
     * Removes both pins from the map and nulls their positions, so the next showResults draws
     * neither of them.
     */
    public void clearMarkers() {
        if (this.currentMarker != null) {
            this.currentMarker.remove();
        }
        this.currentMarker = null;
        this.currentPosition = null;
        if (this.targetMarker != null) {
            this.targetMarker.remove();
        }
        this.targetMarker = null;
        this.targetPosition = null;
        this.targetTitle = null;
    }

    /**
     * Returns a new list, in input order, of the stores that pass every filter enabled in
     * filterFlags; stores without details are always dropped. E.g. filterFlags 0x14 keeps only
     * stores that deliver and have a drive-thru.
     */
    private List<Store2> filterStores(List<Store2> inputStores) {
        List<Store2> stores = new ArrayList<Store2>();
        for (Store2 store : inputStores) {
            if (store.details == null) {
                continue;
            }
            Store rawStore = store.details;
            Date now = new Date();
            Boolean accept = false;
            if ((this.filterFlags & 0x2) != 0) {
                if (!StoreHours.isOpen24Hours(rawStore)) {
                    continue;
                }

            }
            if ((this.filterFlags & 0x10) != 0) {
                if (!rawStore.canDeliver) {
                    continue;
                }
            }

            if ((this.filterFlags & 0x1) != 0) {
                if (!StoreHours.isOpenAt(rawStore, now)) {
                    continue;
                }
            }

            // The 0x20 test needs brands to be loaded; a store passes when any inspection's store
            // number matches its key, ignoring case.
            if ((this.filterFlags & 0x20) != 0) {
                for (Inspection brand : this.brands) {
                    if (brand.storeNumber.equalsIgnoreCase(rawStore.key)) {
                        accept = true;
                        break;
                    }
                }
                if (!accept) {
                    continue;
                }
            }

            if ((this.filterFlags & 0x40) != 0) {
                if (!rawStore.onlineOrders) {
                    continue;
                }
            }
            
            if ((this.filterFlags & 0x8) != 0) {
                if (!rawStore.isBreakfastAllDay) {
                    continue;
                }
            }

            if ((this.filterFlags & 0x4) != 0) {
                if (!rawStore.isDriveThru) {
                    continue;
                }
            }
            stores.add(store);
        }
        return stores;
    }

    /**
     * Does network work on the calling thread and checks the given task, if any, for cancellation.
     * Each part runs only while its field is still null, so a failed or cancelled load is tried
     * again on the next call; errors are reported through err rather than thrown.
     */
    public void loadStores(ErrorReporter err, AsyncTask<?, ?, ?> a) {
        if (this.stores == null) {
            Store justStore = new Store();
            Context context = this.context;
            List<Store> list = null;
            InputStream stream = null;
            try {
                Store2 store = new Store2();
                ErrorReporter err2 = err;
                JSONArray arr = store.fetchStoresByFc(context, err2, null);
                // On a fetch error the request below is skipped and list stays null.
                if (err.hasError()) {
                	;
                } else {
					List<String> storeNumbers = new ArrayList<String>();
					// Each element must carry a storeNumber; a missing key throws and is recorded
					// by the catch below.
					for (int i = 0; i < arr.length(); i++) {
						JSONObject storeInfo = arr.getJSONObject(i);
						storeNumbers.add(storeInfo.getString("storeNumber"));
					}
		
					ApiClient client = new ApiClient(context);
					client.isPost = true;
					JSONObject params = new JSONObject();
					String storeList = "";
					// Joins the numbers with commas and no trailing comma, e.g. 12, 34 and 56
					// become "12,34,56".
					for (int i = 0; i < storeNumbers.size(); i++) {
						storeList = storeList + storeNumbers.get(i) + ( i == storeNumbers.size() - 1 ? "" : "," );
					}
					params.put("stores", storeList);
		            stream = client.request("/Stores/WhiteGlove", params, err2);
					if (err.hasError()) {
		            	;
					} else {
			            // A null stream with no error recorded is still treated as a failure.
			            if (stream == null) {
			                err.setMessage("Error retrieving territory stores");
			            } else {
			                list = justStore.parseList(stream, a);
			            }
					}
                }
            } catch (Exception ex) {
                // Any exception, including one from parsing, is recorded in err with source
                // "client" and code -1, leaving list null.
                err.setError(ex, "client", -1);
            } finally {
                // The stream is closed on every path; a failure to close is only printed.
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            List<Store2> stores = new ArrayList<Store2>();
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    Store rawStore = list.get(i);

                    Store2 store = new Store2();
                    
                    // The store matching the selected store's number, ignoring case, reuses the
                    // selectedStore object, which receives these details, so both lists refer to
                    // the same instance; every other store is wrapped in a new Store2.
                    // selectedStore must be non-null here.
                    if (!rawStore.key.equalsIgnoreCase(this.selectedStore.storeNumber)) {
                        store.storeNumber = rawStore.key;
                        store.details = rawStore;
                        stores.add(store);
                    } else {
                        this.selectedStore.details = rawStore;
                        stores.add(this.selectedStore);
                    }
                }
            }
            // Stores are kept only when the load was neither cancelled nor failed; otherwise the
            // field stays null.
            if (a != null && a.isCancelled())
            	return;
            if (err.hasError())
                return;
            this.stores = stores;
        }
        if (a != null && a.isCancelled())
        	return;
        
        if (this.brands == null) {
            InspectionCalendar cal = new InspectionCalendar();
            cal.enabled = false;
            
            Calendar c1 = Calendar.getInstance(); // today
            // Calendar months start at 0, so 1 is added; e.g. March is passed as 3 with the
            // current year.
            cal.loadCalendar(context, c1.get(Calendar.MONTH) + 1, c1.get(Calendar.YEAR), null, err, true);
            // brands is set only when the calendar loaded without error, and loading is tried
            // again while it is null.
            if (!err.hasError()) {
                this.brands = cal.inspections;
            }
        }
    }

    /**
     * Rebuilds every marker and returns the number of filtered stores from storeList plus shown
     * competitors, e.g. 3 stores and 2 chains give 5. A null argument keeps the list from the
     * previous call. Territory stores added near the end are clustered but not counted.
     */
    public int showResults(List<Store2> newStores, List<Competitor> newCompetitors) {
        if (this.map != null) {
            this.boundsPoints.clear();
            // Clearing the map also removes the current and target pins, which is why they are
            // added again below when their positions are set.
            this.map.clear();
        }
        
        // This sizes the list from the loaded stores field, not newStores, when loadStores has
        // filled it.
        this.clusterItems = stores != null ? new ArrayList<ClusterItem>(stores.size()) : new ArrayList<ClusterItem>();
        
        int storesShowing = 0;

        if (newStores != null) {
            storeList = newStores;
        }

        // Each store kept from storeList is clustered and its position added to the bounds points.
        if (storeList != null) {
            List<Store2> filteredStores = filterStores(storeList);

            storesShowing = filteredStores.size();
            for (Store2 store : filteredStores) {
            	clusterItems.add(store);
                boundsPoints.add(store.toLatLng());
            }
        }

        WhiteGlovePreferences.getInstance(context.getApplicationContext()).getSupervisorLocationNotRecentMin();

        if (newCompetitors != null) {
            chains = newCompetitors;
        }

        int chainsShowing = 0;
        if (chains != null) {
            List<Competitor> filteredChains = new ArrayList<Competitor>();
            // Only the eight known ids can pass, each only when its bit in chainFlags is set; any
            // other id is dropped.
            for (Competitor chain : chains) {
                Boolean show = false;
                if (chain.competitorId.equals("burger_king")) {
                    if ((this.chainFlags & 1) != 0) {
                        show = true;
                    }
                } else if (chain.competitorId.equals("JackInTheBox")) {
                    if ((this.chainFlags & 2) != 0) {
                        show = true;
                    }
                } else if (chain.competitorId.equals("jersey_mikes")) {
                    if ((this.chainFlags & 4) != 0) {
                        show = true;
                    }
                } else if (chain.competitorId.equals("mcdonalds")) {
                    if ((this.chainFlags & 8) != 0) {
                        show = true;
                    }
                } else if (chain.competitorId.equals("panera_bread")) {
                    if ((this.chainFlags & 16) != 0) {
                        show = true;
                    }
                } else if (chain.competitorId.equals("quiznos")) {
                    if ((this.chainFlags & 32) != 0) {
                        show = true;
                    }
                } else if (chain.competitorId.equals("starbucks")) {
                    if ((this.chainFlags & 64) != 0) {
                        show = true;
                    }
                } else if (chain.competitorId.equals("wendys")) {
                    if ((this.chainFlags & 128) != 0) {
                        show = true;
                    }
                }

                if (show) {
                    filteredChains.add(chain);
                }
            }
            chainsShowing = filteredChains.size();
            
            for (Competitor chain : filteredChains) {
            	clusterItems.add(chain);
                boundsPoints.add(chain.toLatLng());
            }
        }

        // These pins are plain map markers outside the cluster manager, so they are never
        // clustered and carry no tag.
        if (this.currentPosition != null) {
            LatLng loc = new LatLng(this.currentPosition.latitude, this.currentPosition.longitude);
            boundsPoints.add(loc);
            MarkerOptions marker = new MarkerOptions()
                    .position(this.currentPosition)
                    .title("Current Location")
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.green_pushpin));
            
            currentMarker = this.map.addMarker(marker);
        }

        if (this.targetPosition != null) {
            LatLng loc = new LatLng(this.targetPosition.latitude, this.targetPosition.longitude);
            boundsPoints.add(loc);
            MarkerOptions marker = new MarkerOptions()
                    .position(this.targetPosition)
                    .title(this.targetTitle)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.green_pushpin));
            targetMarker = this.map.addMarker(marker);
        }
        
        
        // Territory stores from loadStores are filtered the same way and added unless storeList
        // already contains them by equals, so a store in both lists appears once.
        if (stores != null) {
            List<Store2> filteredStores = filterStores(stores);
            for (Store2 store : filteredStores) {
                if (storeList != null) {
                    if (storeList.indexOf(store) >= 0) {
                        continue;
                    }
                }
            	clusterItems.add(store);
            }
        }
        
        // Replacing all items and calling cluster redraws the markers through
        // StoreClusterRenderer.
        if (this.clusterManager != null) {
        	clusterManager.clearItems();
        	clusterManager.addItems(clusterItems);
        	clusterManager.cluster();
        }

        int count = 0;
        if ((storesShowing > 0) || (chainsShowing > 0)) {
            count = storesShowing + chainsShowing;
        }

        return count;
    }

    public void searchByAddress(String addressQuery) {
        new AddressLookupTask(this, context).execute(addressQuery);
    }

    /**
     * A null location is ignored. Otherwise both old pins are removed and a new current-location
     * pin is drawn; the stored position makes the next showResults draw it again.
     */
    public void showCurrentLocation(Location lastLocation) {
        if (lastLocation == null) {
            return;
        }
        this.clearMarkers();
        
        LatLng currentLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());

        WhiteGlovePreferences.getInstance(this.context.getApplicationContext()).getSupervisorLocationNotRecentMin();

        MarkerOptions marker = new MarkerOptions()
                .position(currentLatLng)
                .title("Current Location")
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.green_pushpin));
        
        this.currentMarker = this.map.addMarker(marker);
        this.currentPosition = currentLatLng;
    }
}
