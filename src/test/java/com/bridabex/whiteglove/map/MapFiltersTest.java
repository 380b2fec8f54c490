/*
 * Loads the consultant's territory into a StoreLocatorMap that has no map or cluster manager, and
 * fetches the nearby competitors. Each test then sets filterFlags and chainFlags and calls
 * showResults to see which titles reach the cluster items. Store filter bits are ANDed, so a store
 * must have every feature whose bit is set. A competitor appears only when its chain bit is set.
 */
package com.bridabex.whiteglove.map;

import android.app.Activity;
import android.os.AsyncTask;

import com.bridabex.whiteglove.business.locator.StoreLocatorMap;
import com.bridabex.whiteglove.core.ErrorReporter;
import com.bridabex.whiteglove.logic.Competitor;
import com.bridabex.whiteglove.logic.Inspection;
import com.bridabex.whiteglove.logic.Store2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The store filters (bits of filterFlags, ANDed) and the competitor chains (bits of chainFlags)
 * applied to the territory and competitors the stand-in returns.
 */
@RunWith(RobolectricTestRunner.class)
public class MapFiltersTest extends MapTestBase {
    StoreLocatorMap locator;
    List<Competitor> competitors;

    @Before
    public void loadTerritory() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        locator = new StoreLocatorMap(activity, null, null, new Store2(), null);
        ErrorReporter err = new ErrorReporter();
        // The task passed in does nothing. The check right after expects loading to have finished
        // without error by the time loadStores returns.
        locator.loadStores(err, new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... v) { return null; }
        });
        assertFalse(err.getMessage(), err.hasError());
        // Competitors are fetched around one centre point; the seeded data gives exactly two, in
        // the order checked.
        competitors = new Competitor().fetchNearby(activity, err, 41.8846, -87.6320);
        assertEquals(Arrays.asList("McDonald's", "Burger King"), titles(competitors));
    }

    /** The titles shown for a search that found the whole territory, and the count it reports. */
    List<String> shown(int filterFlags, int chainFlags) throws Exception {
        locator.filterFlags = filterFlags;
        locator.chainFlags = chainFlags;
        // Each call gets the whole territory, so every call starts from all three stores and the
        // flags alone decide what is left.
        int count = locator.showResults(locator.stores, competitors);
        List<String> titles = titles(clusterItems(locator));
        // The count returned must equal the number of cluster items, competitors included.
        assertEquals(titles.size(), count);
        return titles;
    }

    @Test
    public void eachFilterKeepsOnlyTheStoresWithIt() throws Exception {
        assertEquals(Arrays.asList("Restaurant #1001", "Restaurant #1002", "Restaurant #2001"), shown(0, 0));
        assertEquals(Arrays.asList("Restaurant #1001"), shown(0x2, 0));           // open 24 hours
        assertEquals(Arrays.asList("Restaurant #1001", "Restaurant #2001"), shown(0x4, 0)); // drive-thru
        assertEquals(Arrays.asList("Restaurant #1002"), shown(0x8, 0));           // all-day breakfast
        assertEquals(Arrays.asList("Restaurant #1001"), shown(0x10, 0));          // delivery
        assertEquals(Arrays.asList("Restaurant #1001"), shown(0x40, 0));          // online orders
        // Worked example: 0x4 keeps 1001 and 2001, and 0x10 keeps only 1001. Together they keep
        // only 1001, the one store with both features.
        assertEquals(Arrays.asList("Restaurant #1001"), shown(0x4 | 0x10, 0));    // drive-thru and delivery
    }

    @Test
    public void scheduledThisMonthKeepsTheStoresOnTheCalendar() throws Exception {
        // This inspection carries store number "2001". Put into brands, it makes 0x20 keep only
        // that store.
        Inspection scheduled = new Inspection(12, "09:00", 3, "2001", 1, 0, 0);
        locator.brands = Collections.singletonList(scheduled);
        assertEquals(Arrays.asList("Restaurant #2001"), shown(0x20, 0));
    }

    @Test
    public void chainsShowOnlyWhenTheirBitIsSet() throws Exception {
        // With no store filter, chain bit 1 alone adds the second competitor after the three
        // stores.
        assertEquals(Arrays.asList("Restaurant #1001", "Restaurant #1002", "Restaurant #2001", "Burger King"), shown(0, 1));
        // Worked example: 0x10 leaves only 1001, and chain bits 8|1 add both competitors, giving
        // three titles and a count of 3.
        assertEquals(Arrays.asList("Restaurant #1001", "McDonald's", "Burger King"), shown(0x10, 8 | 1));
    }
}
