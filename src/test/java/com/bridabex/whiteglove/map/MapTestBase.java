/*
 * Base for the map tests. It signs in the seeded consultant before each test. Its helpers read
 * StoreLocatorMap's private clusterItems by reflection, list the items' titles and read back the
 * source each BitmapDescriptor was made from. The bitmap hook has to be installed before any icon
 * is created; MapMarkersTest does this in its setup.
 */
package com.bridabex.whiteglove.map;

import android.graphics.Bitmap;

import com.bridabex.whiteglove.AppTestBase;
import com.bridabex.whiteglove.business.locator.StoreLocatorMap;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.maps.android.clustering.ClusterItem;

import org.junit.Before;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Ann (fcId 101, whose territory holds restaurants 1001, 1002 and 2001 of the seed) signed in
 * through SessionManager.
 *
 * Google Maps does not run here: no GoogleMap ever reaches onMapReady, so the tests build the
 * StoreLocatorMap themselves without a map or cluster manager and read what it would hand to the
 * cluster manager; calls that need the map itself (camera, markers) are where the tests stop.
 */
public abstract class MapTestBase extends AppTestBase {

    @Before
    public void signInAnn() {
        signIn("ann.field@example.com", "Glove2024");
    }

    /** The items StoreLocatorMap last gave (or would give) to the cluster manager. */
    @SuppressWarnings("unchecked")
    static List<ClusterItem> clusterItems(StoreLocatorMap locator) throws Exception {
        // The field is private, so it is read by reflection; renaming it breaks every caller at
        // run time, not at compile time.
        Field field = StoreLocatorMap.class.getDeclaredField("clusterItems");
        field.setAccessible(true);
        return (List<ClusterItem>) field.get(locator);
    }

    /** The titles of cluster items, e.g. "Restaurant #1001", "McDonald's". */
    static List<String> titles(List<? extends ClusterItem> items) {
        List<String> titles = new ArrayList<>();
        for (ClusterItem item : items)
            titles.add(item.getTitle());
        return titles;
    }

    /**
     * Stand-in for the Maps host's bitmap factory, which only Play services sets up: every
     * BitmapDescriptor it makes wraps what it was made from (a drawable id or a Bitmap), so a test
     * can read back which icon the app chose. Installed once per run, as the library allows.
     */
    static void installBitmapFactory() {
        // The proxy answers asBinder with null. Every other call returns ObjectWrapper.wrap of its
        // first argument, or of "default" when the call has no arguments, so each descriptor
        // carries what it was made from.
        BitmapDescriptorFactory.zza((zzi) Proxy.newProxyInstance(zzi.class.getClassLoader(), new Class<?>[]{zzi.class},
                (proxy, method, args) -> method.getName().equals("asBinder") ? null
                        : ObjectWrapper.wrap(args == null ? "default" : args[0])));
    }

    /** The drawable id or Bitmap an icon was made from. */
    static Object source(BitmapDescriptor icon) {
        // Unwraps the object the descriptor holds, giving back what the proxy wrapped; this works
        // only after installBitmapFactory.
        return ObjectWrapper.unwrap(icon.zza());
    }

    static Bitmap bitmap(BitmapDescriptor icon) {
        // The cast fails with ClassCastException when the icon was made from a drawable id rather
        // than a Bitmap.
        return (Bitmap) source(icon);
    }
}
