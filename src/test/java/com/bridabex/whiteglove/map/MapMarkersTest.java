/*
 * Calls the hooks StoreClusterRenderer runs before a pin is drawn, through a subclass that exposes
 * them, and reads back the MarkerOptions they fill: title, snippet, anchor and icon. Icons are
 * read back through the BitmapDescriptorFactory hook installed by MapTestBase, which returns the
 * drawable id or Bitmap each icon was made from. Native graphics mode gives the Bitmaps the app
 * draws real pixels to compare. The consultant pins from MarkerIconFactory choose a background
 * drawable by sign-in state and the age of the last update, then paint over it.
 */
package com.bridabex.whiteglove.map;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.business.locator.LocatorEntry;
import com.bridabex.whiteglove.business.locator.MarkerIconFactory;
import com.bridabex.whiteglove.business.locator.StoreClusterRenderer;
import com.bridabex.whiteglove.logic.Competitor;
import com.bridabex.whiteglove.logic.Store;
import com.bridabex.whiteglove.logic.Store2;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.algo.StaticCluster;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The marker options and icons the app builds for the map: restaurant, competitor and cluster pins
 * (StoreClusterRenderer) and the field consultants' location pins (MarkerIconFactory). Putting them
 * on a map is the map's work.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapMarkersTest extends MapTestBase {
    Activity activity;
    Renderer renderer;

    /** Opens the renderer's hooks, which the clustering library calls. */
    static class Renderer extends StoreClusterRenderer {
        Renderer(Activity activity) {
            // Only the pin hooks are used here, and they run with null for the other two
            // constructor arguments.
            super(activity, null, null);
        }

        MarkerOptions item(ClusterItem item) {
            MarkerOptions options = new MarkerOptions();
            // The hook fills the options it is given in place, so a fresh MarkerOptions is passed
            // in and returned.
            onBeforeClusterItemRendered(item, options);
            return options;
        }

        MarkerOptions cluster(StaticCluster<ClusterItem> cluster) {
            MarkerOptions options = new MarkerOptions();
            onBeforeClusterRendered(cluster, options);
            return options;
        }
    }

    @Before
    public void setUp() {
        // Installed before any icon is made, because the descriptors built by the renderer and
        // icon factory go through this hook.
        installBitmapFactory();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        renderer = new Renderer(activity);
    }

    /**
     * Builds a minimal Store2 holding only what a restaurant pin reads: the id, the number and the
     * address inside details.
     */
    static Store2 store(int storeId, String number, String address) {
        Store2 store = new Store2();
        store.storeId = storeId;
        store.storeNumber = number;
        store.details = new Store();
        store.details.address = address;
        return store;
    }

    @Test
    public void restaurantPins() {
        MarkerOptions pin = renderer.item(store(7, "1001", "100 W Randolph St"));
        assertEquals("Restaurant #1001", pin.getTitle());
        assertEquals("100 W Randolph St", pin.getSnippet());
        assertEquals(R.drawable.violet_pushpin, source(pin.getIcon()));
        // Anchors of 0.5 and 1.0 put the bottom centre of the pin on the store's position.
        assertEquals(0.5f, pin.getAnchorU(), 0f);
        assertEquals(1.0f, pin.getAnchorV(), 0f);

        // A favourite (storeId 0) gets its own pin; a long address is cut at 25 characters.
        pin = renderer.item(store(0, "1002", "600 North Michigan Avenue, Suite 12"));
        assertEquals(R.drawable.pin_fav, source(pin.getIcon()));
        // Worked example: "600 North Michigan Avenue, Suite 12" is cut to its first 25 characters,
        // "600 North Michigan Avenue", and "..." is added.
        assertEquals("600 North Michigan Avenue...", pin.getSnippet());
    }

    @Test
    public void competitorPinsShowTheirChain() {
        MarkerOptions pin = renderer.item(new Competitor("mcdonalds", "McDonald's", 41.885, -87.63));
        assertEquals("McDonald's", pin.getTitle());
        // Competitor pins have no snippet; per these checks, the icon follows the competitor's
        // first constructor argument.
        assertNull(pin.getSnippet());
        assertEquals(R.drawable.mcdo, source(pin.getIcon()));
        assertEquals(R.drawable.wendys, source(renderer.item(new Competitor("wendys", "Wendy's", 41.9, -87.6)).getIcon()));
    }

    @Test
    public void clusterPinCarriesTheCount() {
        StaticCluster<ClusterItem> cluster = new StaticCluster<>(new LatLng(41.89, -87.63));
        cluster.add(store(1, "1001", "a"));
        cluster.add(store(2, "1002", "b"));
        // A cluster that mixes stores and a competitor counts every item, so three items give "3
        // restaurants".
        cluster.add(new Competitor("starbucks", "Starbucks", 41.89, -87.63));

        MarkerOptions pin = renderer.cluster(cluster);

        assertEquals("3 restaurants", pin.getTitle());
        Bitmap icon = bitmap(pin.getIcon());
        Bitmap plain = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_map_pin_cluster);
        assertEquals(plain.getWidth(), icon.getWidth());
        // The icon keeps the width of the plain cluster drawable but differs from it, because the
        // count is painted on.
        assertFalse("the count is drawn on the pin", icon.sameAs(plain));
    }

    static LocatorEntry entry(boolean loggedIn, Date lastUpdate) {
        LocatorEntry entry = new LocatorEntry();
        entry.title = "ann Field";
        entry.loggedIn = loggedIn;
        // The local time and its zone offset in "Z" form are stored as separate strings; both are
        // formatted from the same Date.
        entry.timeStamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(lastUpdate);
        entry.timeZoneOffset = new SimpleDateFormat("Z", Locale.US).format(lastUpdate);
        return entry;
    }

    /** Whether the icon was drawn on the given pin: compares a pixel away from the letter. */
    boolean drawnOn(Bitmap icon, int drawable) {
        Bitmap pin = BitmapFactory.decodeResource(activity.getResources(), drawable);
        // Samples the centre column two pixels from the top of both bitmaps, which assumes the
        // icon has the same size as the drawable it was drawn on.
        return icon.getPixel(icon.getWidth() / 2, 2) == pin.getPixel(pin.getWidth() / 2, 2);
    }

    @Test
    public void consultantPinsShowHowRecentTheirLocationIs() {
        // With the not-recent limit at 30 minutes, a signed-in update 5 minutes old gets the
        // active pin and one 45 minutes old gets the light pin.
        prefs.setSupervisorLocationNotRecentMin(30);
        MarkerIconFactory icons = new MarkerIconFactory(activity);
        long now = System.currentTimeMillis();

        Bitmap active = bitmap(icons.createLocationMarker(entry(true, new Date(now - 5 * 60000))));
        assertTrue(drawnOn(active, R.drawable.fc_location_active));
        // The active icon is not the bare drawable, because the factory paints over it.
        assertFalse(active.sameAs(BitmapFactory.decodeResource(activity.getResources(), R.drawable.fc_location_active)));
        assertTrue(drawnOn(bitmap(icons.createLocationMarker(entry(true, new Date(now - 45 * 60000)))), R.drawable.fc_location_active_light));
        assertTrue(drawnOn(bitmap(icons.createLocationMarker(entry(false, new Date(now)))), R.drawable.fc_location_idle));
        // For signed-out entries, one updated now gets the idle pin and one three days old (3 ×
        // 86400000 ms) gets the logged-off pin.
        assertTrue(drawnOn(bitmap(icons.createLocationMarker(entry(false, new Date(now - 3 * 86400000L)))), R.drawable.fc_location_logged_off));
    }
}
