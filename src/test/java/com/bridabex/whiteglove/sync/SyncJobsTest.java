/*
 * Each test triggers one background job the way the platform would, by broadcast, alarm, service
 * intent or push message. It then reads what the job sent to the in-process server through
 * server.data. Services are built and started by hand, because Robolectric only records start
 * requests. Every test runs after the same sign-in, and server.data is always read under a lock on
 * itself, as saved does.
 */
package com.bridabex.whiteglove.sync;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridabex.whiteglove.AppTestBase;
import com.bridabex.whiteglove.FCMService;
import com.bridabex.whiteglove.bl.applevelreceivers.JsonCacheSyncReceiver;
import com.bridabex.whiteglove.bl.applevelreceivers.StoreProfileSyncReceiver;
import com.bridabex.whiteglove.bl.applevelreceivers.TimeTrackSyncReceiver;
import com.bridabex.whiteglove.bl.calendar.NotificationHelper;
import com.bridabex.whiteglove.bl.services.GetStoresWithPreEvalMessageService;
import com.bridabex.whiteglove.bl.services.SetFieldConsultantLocationService;
import com.bridabex.whiteglove.bl.services.TimeChangeValidationService;
import com.bridabex.whiteglove.bl.services.WakefulIntentService;
import com.bridabex.whiteglove.business.locator.BeaconListenerIntentService;
import com.bridabex.whiteglove.business.locator.BeaconRangeManager;
import com.bridabex.whiteglove.business.locator.LocationNotificationListener;
import com.bridabex.whiteglove.business.locator.LocationTracker;
import com.bridabex.whiteglove.bl.services.CacheJsonForMonthService;
import com.bridabex.whiteglove.logic.JsonCache;
import com.bridabex.whiteglove.ui.WhiteGloveActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.altbeacon.beacon.Beacon;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The background jobs started as Android starts them: broadcasts, service intents, push messages. */
@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest extends AppTestBase {

    @Before
    public void signInAnn() {
        // Every test runs signed in, so the jobs have a consultant id from prefs.getFcId to
        // report.
        signIn("ann.field@example.com", "Glove2024");
    }

    /**
     * Returns the array under key, or null while nothing is saved, since optJSONArray yields null
     * for a missing or non-array value.
     */
    JSONArray saved(String key) {
        synchronized (server.data) {
            return server.data.optJSONArray(key);
        }
    }

    /**
     * Blocks until the server holds an array under key, so callers can read index 0 without
     * meeting null.
     */
    void waitForSaved(String key) throws InterruptedException {
        waitFor(() -> saved(key) != null);
    }

    /** Starts the service the last broadcast or alarm asked for, as the system would. */
    /** A fused-location fix handed to the location service, as the tracker hands one; waits until it is posted. */
    void postFix(double latitude, double longitude, float accuracy) throws InterruptedException {
        // Builds a location with the fused provider, hands it to the location service through
        // createIntent, and waits for fcLocations to appear, so callers can read the posted record
        // at once.
        Location fix = new Location("fused");
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(accuracy);
        runService(SetFieldConsultantLocationService.class, SetFieldConsultantLocationService.createIntent(app, fix));
        waitForSaved("fcLocations");
    }

    /**
     * startCommand with flags 0 and start id 1 delivers the intent as a single fresh start.
     */
    static void runService(Class<? extends android.app.Service> type, Intent intent) {
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    @Test
    public void bootRestoresTheSyncSchedules() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper lets the boot receivers run before the alarms are read.
        ShadowLooper.idleMainLooper();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Set<String> receivers = new HashSet<>();
        // Alarms are matched by the receiver class in each PendingIntent's saved intent, so their
        // order and count do not matter, only that all three receivers are armed.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
            receivers.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(receivers.contains(TimeTrackSyncReceiver.class.getName()));
        assertTrue(receivers.contains(StoreProfileSyncReceiver.class.getName()));
        assertTrue(receivers.contains(JsonCacheSyncReceiver.class.getName()));
    }

    @Test
    public void clockChangeReportsTheDrift() throws Exception {
        // The last known device-minus-server delta was 20 minutes; the clock now agrees with the server.
        prefs.setServerToDeviceTimeDifference(20 * 60 * 1000L);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        ShadowLooper.idleMainLooper();
        // The broadcast only requests the service; getNextStartedService captures that request and
        // runService carries it out.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TimeChangeValidationService.class.getName(), started.getComponent().getClassName());
        runService(TimeChangeValidationService.class, started);
        waitForSaved("timeDetections");
        JSONObject report = saved("timeDetections").getJSONObject(0);
        assertEquals(prefs.getFcId(), report.getInt("fcId"));
        // A bound of 60 either way shows the report measures the drift now, near zero, rather than
        // echoing the stored 20 minutes, which is 1200 in seconds or 1200000 in milliseconds.
        assertTrue(Math.abs(report.getLong("timeDifference")) < 60);
    }

    @Test
    public void locationFixIsPosted() throws Exception {
        postFix(40.7128, -74.006, 15);
        assertNotNull(saved("fcLocations"));
        JSONObject posted = saved("fcLocations").getJSONObject(0);
        // The posted record names the consultant fieldConsultantId, not fcId as the time report
        // does.
        assertEquals(prefs.getFcId(), posted.getInt("fieldConsultantId"));
        assertEquals(40.7128, posted.getDouble("latitude"), 1e-6);
    }

    @Test
    public void areYouAlivePushPingsOnline() throws Exception {
        // The service is built but not created, and onMessageReceived is called directly with a
        // data-only message.
        FCMService service = Robolectric.buildService(FCMService.class).get();
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("type", "AreYouAlive").build());
        // The check follows the call with no wait, so the ping must already be saved when
        // onMessageReceived returns.
        assertNotNull(saved("onlinePings"));
        // The user id is compared as a string, unlike the numeric ids in other jobs.
        assertEquals(String.valueOf(prefs.getFcId()), saved("onlinePings").getJSONObject(0).getString("userId"));
    }

    @Test
    public void beaconEnteringRangeIsReported() throws Exception {
        List<Beacon> inRange = new ArrayList<>();
        inRange.add(new Beacon.Builder().setId1("96530D4D-09AF-4159-B99E-951A5E821256").setId2("1000").setId3("7").build());
        // One beacon with a null region must lead to exactly one start of the listener service, as
        // the next three checks show.
        new BeaconRangeManager(app).didRangeBeaconsInRegion(inRange, null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BeaconListenerIntentService.class.getName(), started.getComponent().getClassName());
        // A second start request would mean the beacon was reported twice, so the queue must be
        // empty after the first.
        assertEquals(null, shadowOf(app).getNextStartedService());
        runService(BeaconListenerIntentService.class, started);
        waitForSaved("beaconEvents");
        JSONObject event = saved("beaconEvents").getJSONObject(0);
        // The minor id set on the beacon, 7, comes back as the string beaconMinor.
        assertEquals("7", event.getString("beaconMinor"));
        assertEquals("Entered Region", event.getString("eventName"));
    }

    @Test
    public void monthlyCacheAlarmStoresTheMonth() throws Exception {
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        JsonCache cache = new JsonCache(app);
        // Schedules the cache sync so at least one alarm exists; the test then fires the next
        // scheduled alarm itself.
        cache.scheduleSync(5);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // send() on the alarm's PendingIntent delivers the broadcast as AlarmManager would at
        // trigger time, and idling the looper then runs the receiver.
        alarms.getNextScheduledAlarm().operation.send();
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CacheJsonForMonthService.class.getName(), started.getComponent().getClassName());
        runService(CacheJsonForMonthService.class, started);
        // Polls up to 400 rounds of 50 ms, about 20 seconds, until the last cached month equals
        // the current month key or an error is stored.
        for (int i = 0; i < 400 && !prefs.getJsonMonthLastCache().equals(cache.currentMonthKey())
                && prefs.getJsonCacheSyncError().isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("", prefs.getJsonCacheSyncError());
        assertEquals(cache.currentMonthKey(), prefs.getJsonMonthLastCache());
        String[] files = new File(app.getExternalFilesDir(null), "JsonCache").list();
        // list() returns null when the directory does not exist, so this also proves the directory
        // was created.
        assertTrue(files != null && files.length > 0);
    }

    @Test
    public void preEvaluationMessageRefreshesTheStores() throws Exception {
        // As the time clock's Start button starts it.
        WakefulIntentService.startWakefulService(app, new Intent(app, GetStoresWithPreEvalMessageService.class));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GetStoresWithPreEvalMessageService.class.getName(), started.getComponent().getClassName());
        runService(GetStoresWithPreEvalMessageService.class, started);
        // The wait ends once the app holds a message. The store names must then be exactly the
        // one-element list 1002, and list equality checks both size and order.
        waitFor(() -> app.getMessage() != null);
        assertEquals("Check the VeriFone terminal with the manager before the evaluation.", app.getMessage());
        assertEquals(Arrays.asList("1002"), app.getStoreNames());
    }

    @Test
    public void settingsChangedPushSignsInAgainWithTheNewSettings() throws Exception {
        // The settings are changed under the same lock saved uses, before the push, so the sign-in
        // the push triggers sees the new frequency.
        synchronized (server.data) {
            server.data.getJSONArray("fieldConsultants").getJSONObject(0).getJSONObject("settings").put("trackingUpdateFreq", 5);
        }
        push("FCSettingsChanged");
        // No wait follows push, so the new frequency must be stored by the time onMessageReceived
        // and one looper idle are done.
        assertEquals(5, prefs.getTrackingUpdateFrequency());
    }

    @Test
    public void forceClockOutPushEndsTheWorkdayAndAlerts() throws Exception {
        prefs.setTrackingON(true);
        // The worked-hours base is set an hour back, so there is a running day for the push to
        // end.
        prefs.setHoursWorkedChronoBase(System.currentTimeMillis() - 3600_000L);
        AtomicInteger broadcasts = countForceClockOutBroadcasts();
        // For another user the push is ignored.
        push("ForceClockOut", "userId", "102", "fromDate", "2026-12-14T12:00:00+0000", "toDate", "2026-12-15T12:00:00+0000");
        // An empty message shows nothing was recorded for the other user.
        assertEquals("", prefs.getTimeTrackForceClockOut());

        // The type here is lower case and above it is mixed case, so for this push to act, the
        // type must be matched without regard to case.
        push("forceclockout", "userId", String.valueOf(prefs.getFcId()), "fromDate", "2026-12-14T12:00:00+0000", "toDate", "2026-12-15T12:00:00+0000");
        // Only the text up to each "at " is compared, so the clock times that follow are not
        // pinned.
        assertTrue(prefs.getTimeTrackForceClockOut().startsWith("You have been force clocked out by your DA on 12/14/2026 at "));
        assertTrue(prefs.getTimeTrackForceClockOut().contains("You can next clock in on 12/15/2026 at "));
        assertFalse(prefs.getTrackingON());
        assertEquals("Force clocked out. Tap for details.", alertText());
        // Tapping the alert must open the home activity, named by the class in the PendingIntent's
        // saved intent.
        assertEquals(WhiteGloveActivity.class.getName(), shadowOf(notifications().getNotification(NotificationHelper.notificationId)
                .contentIntent).getSavedIntent().getComponent().getClassName());
        // The receiver was registered before the first push, so a count above two would mean the
        // ignored push broadcast too.
        assertEquals(2, broadcasts.get());
    }

    @Test
    public void fixFarFromTheTimeTrackedStoreRaisesTheAlert() throws Exception {
        prefs.setTrackingON(true);
        prefs.setTimeTrackStoreNumber("1001");
        AtomicInteger broadcasts = countForceClockOutBroadcasts();
        // About 5 km north of restaurant #1001.
        postFix(41.93, -87.632, 20);
        // The message is HTML with bold labels and line breaks; only the store number and the
        // leading digit of the distance are checked.
        assertTrue(prefs.getTimeTrackForceClockOut().contains("<b>Rest #:</b> 1001<br /><b>Distance from Rest:</b> 3."));
        assertEquals("Far from restaurant. Tap for details.", alertText());
        assertEquals(2, broadcasts.get());
    }

    @Test
    public void trackerStatusNotificationShowsWhileTheTrackerRuns() {
        prefs.setTrackingON(true);
        // What the tracker manager tells the balanced tracker's listener once Play services answer.
        LocationNotificationListener listener = new LocationNotificationListener(app);
        // onStarted posts the status notification and onStopped removes it under the same id, so
        // both ends of its life are checked.
        listener.onStarted();
        Notification status = notifications().getNotification(LocationTracker.notificationId);
        assertEquals("Punched in, working - Location sent every 10 min",
                status.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        listener.onStopped();
        assertNull(notifications().getNotification(LocationTracker.notificationId));
    }

    /** A data message as the messaging host hands it to the service. */
    void push(String type, String... data) {
        // Every message carries its type first, and the extra arguments are read as key, value
        // pairs. An odd count throws ArrayIndexOutOfBoundsException at data[i + 1].
        RemoteMessage.Builder message = new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("type", type);
        for (int i = 0; i < data.length; i += 2)
            message.addData(data[i], data[i + 1]);
        Robolectric.buildService(FCMService.class).create().get().onMessageReceived(message.build());
        // Unlike the ping test, the service is created before use, and the main looper is idled
        // afterwards so work posted to it runs before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    AtomicInteger countForceClockOutBroadcasts() {
        AtomicInteger count = new AtomicInteger();
        // The counter goes up on each matching local broadcast. The receiver is never
        // unregistered, so it counts for the rest of the test.
        IntentFilter filter = new IntentFilter("com.bridabex.whiteglove.MainActivity.action.FORCE_CLOCK_OUT");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                count.incrementAndGet();
            }
        }, filter);
        return count;
    }

    ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    String alertText() {
        // Reads the text of the notification under NotificationHelper's id; if none was posted,
        // this throws NullPointerException and the test fails.
        return notifications().getNotification(NotificationHelper.notificationId)
                .extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }
}
