/*
 * Drives the screen that reports a restaurant's true location under Robolectric. openFor puts a
 * seeded store in as the primary account and a fixed GPS fix in as the current location. It then
 * opens the screen with the extras a clock-in flow passes. Submitting must finish the screen with
 * RESULT_OK and start ReportStoreLocService, which the test runs by hand and polls until the
 * server's record carries the reported coordinates. Cancelling must go through the notes screen
 * first.
 */
package com.bridabex.whiteglove.map;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.bl.services.ReportStoreLocService;
import com.bridabex.whiteglove.logic.Store2;
import com.bridabex.whiteglove.ui.StoreReportLocationMapActivity;
import com.bridabex.whiteglove.ui.TimeTrackStoreReqNotesActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reporting a restaurant's true location (StoreReportLocationMapActivity, CoordinatesUpdateTask,
 * ReportStoreLocService, /StoreLocationCorrectionNew). The pins and the long press that moves the GPS
 * pin are the map's; without it the screen reports the location it was opened with.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreReportLocationTest extends MapTestBase {

    /**
     * The store and location must be set on app before the activity is built, because setup() runs
     * creation with whatever the app holds at that moment. The returned activity has already been
     * created, started and resumed.
     */
    StoreReportLocationMapActivity openFor(String storeNumber) throws Exception {
        Store2 store = new Store2().fromJson(seedStore(storeNumber));
        app.setPrimaryAccount(store);
        // The fix's 41.8850, -87.6310 and 12 m accuracy are the values the submit test later
        // expects to find on the server.
        Location gps = new Location("gps");
        gps.setLatitude(41.8850);
        gps.setLongitude(-87.6310);
        gps.setAccuracy(12f);
        app.setCurrentLocation(gps);
        return Robolectric.buildActivity(StoreReportLocationMapActivity.class,
                new Intent().putExtra("beforeClockIn", true).putExtra("distance", "0.4")).setup().get();
    }

    @Test
    public void submitMovesTheRestaurantToTheReportedLocation() throws Exception {
        StoreReportLocationMapActivity screen = openFor("1001");
        screen.findViewById(R.id.btnSubmit).performClick();
        // Submitting finishes its work later, so the test polls until some toast appears instead
        // of asserting at once.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Coordinates updated successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // The screen only starts the service. Robolectric records the start without running it, so
        // the service is built and started here with the recorded intent.
        Intent work = shadowOf(app).getNextStartedService();
        assertEquals(ReportStoreLocService.class.getName(), work.getComponent().getClassName());
        Robolectric.buildService(ReportStoreLocService.class, work).create().startCommand(0, 1);
        JSONObject store = seedStore("1001");
        // Runs at most 200 rounds of running every looper's queued work and then sleeping 25 ms,
        // about five seconds in all. It stops as soon as the server record holds the reported
        // latitude.
        for (int i = 0; i < 200 && store.getDouble("latitude") != 41.8850; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers())
                shadowOf(looper).idle();
            Thread.sleep(25);
        }

        assertEquals(41.8850, store.getDouble("latitude"), 1e-9);
        assertEquals(-87.6310, store.getDouble("longitude"), 1e-9);
        // The first correction the server stored carries the signed-in user's id and the fix's 12
        // m accuracy as userAccuracy.
        JSONObject report = server.data.getJSONArray("storeLocationCorrections").getJSONObject(0);
        assertEquals(101, report.getInt("userId"));
        assertEquals(12.0, report.getDouble("userAccuracy"), 1e-6);
    }

    @Test
    public void cancelAsksForTheDistanceExplanationFirst() throws Exception {
        StoreReportLocationMapActivity screen = openFor("1002");
        // Cancel does not finish the screen directly; it starts the notes screen and waits for its
        // result.
        screen.findViewById(R.id.btnCancel).performClick();

        Intent notes = shadowOf(screen).getNextStartedActivity();
        assertEquals(TimeTrackStoreReqNotesActivity.class.getName(), notes.getComponent().getClassName());
        // fromReport is set true by the screen, while beforeClockIn and distance are passed
        // through from the extras openFor gave it.
        assertTrue(notes.getBooleanExtra("fromReport", false));
        assertTrue(notes.getBooleanExtra("beforeClockIn", false));
        assertEquals("0.4", notes.getStringExtra("distance"));

        // Returning RESULT_OK from the notes screen is what finishes the report screen.
        shadowOf(screen).receiveResult(notes, Activity.RESULT_OK, new Intent());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutAStoreOrLocationTheScreenCloses() {
        // Built with no extras and without openFor, so the app has neither a store nor a location;
        // the screen toasts and finishes during setup.
        StoreReportLocationMapActivity screen = Robolectric.buildActivity(StoreReportLocationMapActivity.class).setup().get();
        assertEquals("Unexpected error. Store/New location null.", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }
}
