/*
 * Opens GlobalMapActivity under Robolectric and checks what it does before any map arrives. The
 * screen takes the app's secondary account as its selected store and hosts a SupportMapFragment.
 * It also records each location fix on the app, and its filters dialog writes filter and chain
 * bits into a StoreLocatorMap. Without a GoogleMap, clusterManager and locator stay null, so the
 * filter test supplies a locator built without a map or cluster manager.
 */
package com.bridabex.whiteglove.map;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.business.locator.StoreLocatorMap;
import com.bridabex.whiteglove.logic.Store2;
import com.bridabex.whiteglove.ui.GlobalMapActivity;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The map screen the drawer's Map row opens. Its StoreClusterManager and StoreLocatorMap are made in
 * onMapReady, which only Google Maps calls: here the screen gets as far as asking its
 * SupportMapFragment for the map.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalMapActivityTest extends MapTestBase {

    @Test
    public void opensForTheCurrentStoreAndWaitsForTheMap() {
        Store2 current = new Store2();
        current.storeNumber = "1002";
        // The screen reads its selected store from the app when it is created, so the store is set
        // before buildActivity.
        app.setSecondaryAccount(current);

        GlobalMapActivity map = Robolectric.buildActivity(GlobalMapActivity.class).setup().get();

        assertSame(current, map.selectedStore);
        assertTrue(map.getSupportFragmentManager().findFragmentById(R.id.map_view) instanceof SupportMapFragment);
        assertNull(map.clusterManager);
        assertNull(map.locator);
    }

    @Test
    public void recordsEachFixAsTheLastKnownLocation() {
        // The permission is granted before the screen is built so that the screen can receive
        // location fixes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        GlobalMapActivity map = Robolectric.buildActivity(GlobalMapActivity.class, new Intent()).setup().get();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.8846);
        fix.setLongitude(-87.6320);
        fix.setTime(System.currentTimeMillis());
        // The fix is delivered through the shadow LocationManager. Idling the main looper then
        // hands it to the screen's listener before the check runs.
        shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        ShadowLooper.idleMainLooper();

        assertEquals(41.8846, app.getLastKnownLocation().getLatitude(), 1e-9);
    }

    @Test
    public void filtersDialogSetsTheStoreAndChainFlags() {
        GlobalMapActivity map = Robolectric.buildActivity(GlobalMapActivity.class).setup().get();
        // The dialog's choices need a locator to write into. This one has no map or cluster
        // manager and holds the screen's selected store.
        map.locator = new StoreLocatorMap(map, null, null, map.selectedStore, null);

        map.findViewById(R.id.btnFilters).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        // Store filters and chains share one list of 15 rows; per the checks below, row 2 sets
        // filter bit 0x4 and row 10 sets chain bit 8.
        assertEquals(15, items.getCount());
        items.performItemClick(items, 2, 2);  // Drive-thru
        items.performItemClick(items, 10, 10); // McDonald's
        // The ticked rows take effect only through the positive button; idling the looper runs any
        // posted work before the flags are read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // Only the two ticked rows set bits, so filterFlags is exactly 0x4 and chainFlags is
        // exactly 8.
        assertEquals(0x4, map.locator.filterFlags);
        assertEquals(8, map.locator.chainFlags);
    }
}
