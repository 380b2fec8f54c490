/*
 * Runs the map screen's searches: by number, near the map centre, near the device and by address.
 * The screen is built under Robolectric and given a StoreLocatorMap that has no map or cluster
 * manager. Each search works in the background and ends in a toast or in changes to the locator's
 * cluster items, bounds points or target, which waitFor polls for. Geocoder lookups are answered
 * by the KnownAddresses shadow from a map that the address test fills.
 */
package com.bridabex.whiteglove.map;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.bl.tasks.NearbyRestaurantsTask;
import com.bridabex.whiteglove.business.locator.StoreLocatorMap;
import com.bridabex.whiteglove.logic.Store2;
import com.bridabex.whiteglove.ui.GlobalMapActivity;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The map's searches, started from the map screen's own buttons, against the stand-in's stores and
 * competitors. The map screen gets no GoogleMap here, so each test gives it the StoreLocatorMap
 * onMapReady would build, without map and cluster manager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapSearchTest.KnownAddresses.class)
public class MapSearchTest extends MapTestBase {
    GlobalMapActivity host;
    StoreLocatorMap locator;

    /** Stand-in for the device's geocoder: knows the addresses a test gives it. */
    @Implements(Geocoder.class)
    public static class KnownAddresses {
        /**
         * Keyed by the exact search text; a name that is not in the map gives an empty list.
         */
        static Map<String, Address> places = new HashMap<>();

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            List<Address> found = new ArrayList<>();
            if (places.containsKey(name))
                found.add(places.get(name));
            return found;
        }
    }

    @Before
    public void openMap() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        host = Robolectric.buildActivity(GlobalMapActivity.class).setup().get();
        // Built with a null map and cluster manager and handed to the screen, so the screen's
        // buttons search through it.
        locator = new StoreLocatorMap(host, null, null, host.selectedStore, null);
        host.locator = locator;
    }

    void search(int button, String text) {
        ((EditText) host.findViewById(R.id.txtMapSearch)).setText(text);
        host.findViewById(button).performClick();
    }

    @Test
    public void findsARestaurantByNumberAndFramesIt() throws Exception {
        search(R.id.btnFindNumber, "1002");
        // The search is known to be done once the found store's position has been added to
        // boundsPoints.
        waitFor(() -> !locator.boundsPoints.isEmpty());

        // The territory is loaded once; the store found leads the items, the rest follow unframed.
        assertEquals(3, locator.stores.size());
        assertEquals(Arrays.asList("Restaurant #1002", "Restaurant #1001", "Restaurant #2001"), titles(clusterItems(locator)));
        // Only the found store is framed, at its seeded position.
        assertEquals(Arrays.asList(new LatLng(41.8925, -87.6247)), locator.boundsPoints);
    }

    @Test
    public void numberNotInTheTerritoryOrFilteredOutIsToasted() throws Exception {
        search(R.id.btnFindNumber, "3001");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No restaurants were found having restaurant #3001", ShadowToast.getTextOfLatestToast());

        locator.filterFlags = 0x4; // drive-thru; 1002 has none
        search(R.id.btnFindNumber, "1002");
        // The earlier toast is still the latest, so the wait is on the toast count reaching 2
        // instead.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("No restaurants were found having restaurant #1002 and matching your criteria", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storesAndChainsNearTheMapCentre() throws Exception {
        // The button asks the map for its camera's centre; the task is given that centre here.
        Location centre = new Location("center");
        centre.setLatitude(41.8846);
        centre.setLongitude(-87.6320);
        locator.chainFlags = 8; // McDonald's
        // The task is run directly with a fixed centre, because reading the camera would need a
        // GoogleMap.
        new NearbyRestaurantsTask(locator, host, centre).execute();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        // The count of 3 is the two stores near the centre plus the one competitor whose chain bit
        // is set.
        assertEquals("3 restaurants found near center of map matching your filter criteria", ShadowToast.getTextOfLatestToast());
        // Burger King is near too but not chosen; Evanston's 2001 is only a background item.
        assertEquals(Arrays.asList("Restaurant #1001", "Restaurant #1002", "McDonald's", "Restaurant #2001"), titles(clusterItems(locator)));
    }

    @Test
    public void storesNearMeWaitForTheFixTheMapRecords() throws Exception {
        // Any fix held before the search starts counts as stale.
        app.setLastKnownLocation(new Location("stale"));
        host.findViewById(R.id.btnNearMe).performClick();
        // The search drops the stale fix and waits for the device's next one.
        assertNull(app.getLastKnownLocation());

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(42.0470);
        here.setLongitude(-87.6800);
        here.setTime(System.currentTimeMillis());
        // This fix is near store 2001 alone, so the toast reports 1 and 2001 leads the items, with
        // the other territory stores after it.
        shadowOf((LocationManager) host.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("1 restaurants found near you matching your filter criteria", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Restaurant #2001", "Restaurant #1001", "Restaurant #1002"), titles(clusterItems(locator)));
    }

    @Test
    public void addressSearchPinsTheAddressAndItsStores() throws Exception {
        Address address = new Address(Locale.US);
        address.setLatitude(41.8900);
        address.setLongitude(-87.6240);
        address.setAddressLine(0, "401 N Michigan Ave, Chicago, IL");
        KnownAddresses.places.put("401 N Michigan Ave", address);

        search(R.id.btnFindAddress, "401 N Michigan Ave");
        waitFor(() -> locator.targetPosition != null);

        // The target takes the coordinates and first address line of the address the geocoder
        // returned.
        assertEquals(new LatLng(41.8900, -87.6240), locator.targetPosition);
        assertEquals("401 N Michigan Ave, Chicago, IL", locator.targetTitle);
        // The stores found; drawing the address's pin is the map's work, and there this stops.
        assertEquals(Arrays.asList("Restaurant #1001", "Restaurant #1002"), titles(clusterItems(locator)));

        // A name the geocoder does not know gives an empty list, so the toast repeats the text
        // that was searched for.
        search(R.id.btnFindAddress, "Nowhere Lane");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No location was found for the address Nowhere Lane", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void blankSearchAsksForInput() {
        // Text of only spaces counts as blank; the prompt toast appears without waiting, so no
        // background search was started.
        search(R.id.btnFindNumber, "  ");
        assertEquals("Please enter a restaurant number or an address", ShadowToast.getTextOfLatestToast());
    }
}
