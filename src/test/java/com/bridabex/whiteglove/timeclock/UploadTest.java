/*
 * Tests the upload of queued clock events. queue writes a TimeTrackEntry straight into
 * TimeTrackStore without going through the screens, and sync fires the sync alarm and runs
 * TimeTrackSyncService. The tests then read the server's timeTracks, the queue count, the sync
 * error preference and whether the sync alarm was set again. The cases are a normal upload, no
 * network, a refused END event, and a user barred from working whose queue is dropped and whose
 * clock is stopped.
 */
package com.bridabex.whiteglove.timeclock;

import android.content.Context;
import android.net.ConnectivityManager;

import com.bridabex.whiteglove.bl.applevelreceivers.TimeTrackSyncReceiver;
import com.bridabex.whiteglove.database.TimeTrackStore;
import com.bridabex.whiteglove.logic.TimeTrackEntry;
import com.bridabex.whiteglove.logic.WorkdayManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sending the time track: the sync alarm starts TimeTrackSyncService, which replays the queued
 * clock events to the server oldest first.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadTest extends TimeClockTestBase {

    /**
     * Inserts one row with both times set to the current UTC timestamp from WorkdayManager and
     * fixed notes, mileages and role; the START rows pass -1 as the track id and the refused END
     * row passes 42.
     */
    void queue(String eventType, String qualifier, String activity, long timeTrackId) {
        String now = new WorkdayManager(app).getUtcTimestamp();
        TimeTrackStore store = new TimeTrackStore(app);
        store.open();
        store.insert(new TimeTrackEntry(-1L, timeTrackId, eventType, qualifier, 1, activity, "notes", "",
                now, now, 10f, -1f, "end notes", "", "", "FIELDCONSULTANT"));
    }

    @Test
    public void queuedEventsReachTheServer() throws Exception {
        queue("ACTIVITY", "START", "Office Work", -1);
        queue("SWITCH", "START", "Travel", -1);
        // The wait ends only when both rows have left the queue.
        sync(() -> queued() == 0);

        assertEquals(0, queued());
        JSONArray tracks = server.data.getJSONArray("timeTracks");
        assertEquals(2, tracks.length());
        // The server receives the tracks in the order they were queued, oldest first.
        assertEquals("Office Work", tracks.getJSONObject(0).getString("activity"));
        assertEquals("end notes", tracks.getJSONObject(0).getString("activityEndNotes"));
        assertFalse(tracks.getJSONObject(0).getString("end").isEmpty());
        assertEquals("Travel", tracks.getJSONObject(1).getString("activity"));
        assertEquals(2, prefs.getTimeTrackIdWorkday());
        assertEquals("", prefs.getTimeTrackSyncError());
    }

    @Test
    public void offlineKeepsTheQueueAndRetries() throws Exception {
        queue("ACTIVITY", "START", "Office Work", -1);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the service treats the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The queue never empties here, so the wait ends instead when the sync alarm is set again
        // for a retry.
        sync(() -> alarmFor(TimeTrackSyncReceiver.class) != null);

        assertEquals(1, queued());
        assertNotNull(alarmFor(TimeTrackSyncReceiver.class));
        // Being offline keeps the row but is not reported as a sync error.
        assertEquals("", prefs.getTimeTrackSyncError());
        assertEquals(0, server.data.getJSONArray("timeTracks").length());
    }

    @Test
    public void serverRefusalIsShownAndRetried() throws Exception {
        // An END event for track 42 is refused, because the server has no open ACTIVITY track for
        // it to end.
        queue("ACTIVITY", "END", "Office Work", 42);
        sync(() -> !prefs.getTimeTrackSyncError().isEmpty() && alarmFor(TimeTrackSyncReceiver.class) != null);

        // The stored error puts the app's own prefix in front of the server's message.
        assertEquals("Server error while saving timesheet entry: No open ACTIVITY time track to end", prefs.getTimeTrackSyncError());
        assertEquals(1, queued());
        assertNotNull(alarmFor(TimeTrackSyncReceiver.class));
    }

    @Test
    public void notAllowedToWorkWipesTheQueueAndClocksOut() throws Exception {
        // The window opens 3600000 ms, one hour, ago and closes 86400000 ms, one day, from now, so
        // the sync runs inside it.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        JSONObject ann = server.data.getJSONArray("fieldConsultants").getJSONObject(0);
        ann.put("forceLogoutFrom", format.format(new Date(System.currentTimeMillis() - 3600000L)));
        ann.put("forceLogoutTo", format.format(new Date(System.currentTimeMillis() + 86400000L)));
        working("Office Work");
        queue("ACTIVITY", "START", "Office Work", -1);
        queue("BREAK", "START", "", -1);
        // Both conditions must hold, because dropping the queue and clocking out are separate
        // effects of the refusal.
        sync(() -> queued() == 0 && !prefs.getTrackingON());

        assertEquals(0, queued());
        assertTrue(prefs.getTimeTrackForceClockOut().startsWith("You have been force clocked out by your DA on "));
        assertFalse(prefs.getTrackingON());
        assertEquals("", prefs.getTimeTrackSyncError());
        // The rows were dropped rather than uploaded, so the server holds no tracks.
        assertEquals(0, server.data.getJSONArray("timeTracks").length());
    }
}
