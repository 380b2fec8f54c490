package com.bridabex.whiteglove.sync;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.bridabex.whiteglove.FCMService;
import com.bridabex.whiteglove.bl.applevelreceivers.JsonCacheSyncReceiver;
import com.bridabex.whiteglove.bl.applevelreceivers.StoreProfileSyncReceiver;
import com.bridabex.whiteglove.bl.applevelreceivers.TimeTrackSyncReceiver;
import com.bridabex.whiteglove.bl.services.SetFieldConsultantLocationService;
import com.bridabex.whiteglove.bl.services.TimeChangeValidationService;
import com.bridabex.whiteglove.business.locator.BeaconListenerIntentService;
import com.bridabex.whiteglove.business.locator.BeaconRangeManager;
import com.bridabex.whiteglove.bl.services.CacheJsonForMonthService;
import com.bridabex.whiteglove.core.ErrorReporter;
import com.bridabex.whiteglove.logic.JsonCache;
import com.bridabex.whiteglove.logic.SessionManager;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;
import com.bridabex.whiteglove.stub.BackendServer;
import com.google.firebase.messaging.RemoteMessage;

import org.altbeacon.beacon.Beacon;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The background jobs started as Android starts them: broadcasts, service intents, push messages. */
@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest {
    BackendServer server;
    Application app;
    WhiteGlovePreferences prefs;

    @Before
    public void signIn() throws Exception {
        server = BackendServer.start();
        app = RuntimeEnvironment.getApplication();
        prefs = WhiteGlovePreferences.getInstance(app);
        prefs.setServiceAddressDevDA1110(server.url());
        prefs.setServiceAddressProdDA118(server.url());
        assertTrue(new SessionManager(app).validateCredentials("ann.field@example.com", "Glove2024", new ErrorReporter()));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    JSONArray saved(String key) {
        synchronized (server.data) {
            return server.data.optJSONArray(key);
        }
    }

    void waitFor(String key) throws InterruptedException {
        for (int i = 0; i < 200 && saved(key) == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Starts the service the last broadcast or alarm asked for, as the system would. */
    static void runService(Class<? extends android.app.Service> type, Intent intent) {
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    @Test
    public void bootRestoresTheSyncSchedules() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Set<String> receivers = new HashSet<>();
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
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TimeChangeValidationService.class.getName(), started.getComponent().getClassName());
        runService(TimeChangeValidationService.class, started);
        waitFor("timeDetections");
        JSONObject report = saved("timeDetections").getJSONObject(0);
        assertEquals(prefs.getFcId(), report.getInt("fcId"));
        assertTrue(Math.abs(report.getLong("timeDifference")) < 60);
    }

    @Test
    public void locationFixIsPosted() throws Exception {
        Location fix = new Location("fused");
        fix.setLatitude(40.7128);
        fix.setLongitude(-74.006);
        fix.setAccuracy(15);
        runService(SetFieldConsultantLocationService.class, SetFieldConsultantLocationService.createIntent(app, fix));
        waitFor("fcLocations");
        assertNotNull(saved("fcLocations"));
        JSONObject posted = saved("fcLocations").getJSONObject(0);
        assertEquals(prefs.getFcId(), posted.getInt("fieldConsultantId"));
        assertEquals(40.7128, posted.getDouble("latitude"), 1e-6);
    }

    @Test
    public void areYouAlivePushPingsOnline() throws Exception {
        FCMService service = Robolectric.buildService(FCMService.class).get();
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("type", "AreYouAlive").build());
        assertNotNull(saved("onlinePings"));
        assertEquals(String.valueOf(prefs.getFcId()), saved("onlinePings").getJSONObject(0).getString("userId"));
    }

    @Test
    public void beaconEnteringRangeIsReported() throws Exception {
        List<Beacon> inRange = new ArrayList<>();
        inRange.add(new Beacon.Builder().setId1("96530D4D-09AF-4159-B99E-951A5E821256").setId2("1000").setId3("7").build());
        new BeaconRangeManager(app).didRangeBeaconsInRegion(inRange, null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BeaconListenerIntentService.class.getName(), started.getComponent().getClassName());
        assertEquals(null, shadowOf(app).getNextStartedService());
        runService(BeaconListenerIntentService.class, started);
        waitFor("beaconEvents");
        JSONObject event = saved("beaconEvents").getJSONObject(0);
        assertEquals("7", event.getString("beaconMinor"));
        assertEquals("Entered Region", event.getString("eventName"));
    }

    @Test
    public void monthlyCacheAlarmStoresTheMonth() throws Exception {
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        JsonCache cache = new JsonCache(app);
        cache.scheduleSync(5);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        alarms.getNextScheduledAlarm().operation.send();
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CacheJsonForMonthService.class.getName(), started.getComponent().getClassName());
        runService(CacheJsonForMonthService.class, started);
        for (int i = 0; i < 400 && !prefs.getJsonMonthLastCache().equals(cache.currentMonthKey())
                && prefs.getJsonCacheSyncError().isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("", prefs.getJsonCacheSyncError());
        assertEquals(cache.currentMonthKey(), prefs.getJsonMonthLastCache());
        String[] files = new File(app.getExternalFilesDir(null), "JsonCache").list();
        assertTrue(files != null && files.length > 0);
    }
}
