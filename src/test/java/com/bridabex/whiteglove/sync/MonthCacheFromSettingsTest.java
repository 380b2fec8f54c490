/*
 * Robolectric tests drive the month cache from the Settings screen: a click on the cache button
 * queues a service start, and the test takes that intent from the shadow application and runs the
 * service by hand. The main looper is then polled until a toast or a stored sync error ends the
 * run. Results are checked as files under the external files directory's JsonCache folder, in the
 * offline AUV tab, and in the alarm queued for a retry. Every test mounts external storage and
 * signs in before opening Settings.
 */
package com.bridabex.whiteglove.sync;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.ListView;

import com.bridabex.whiteglove.AppTestBase;
import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.bl.applevelreceivers.JsonCacheSyncReceiver;
import com.bridabex.whiteglove.bl.services.CacheJsonForMonthService;
import com.bridabex.whiteglove.logic.JsonCache;
import com.bridabex.whiteglove.ui.SettingsActivity;
import com.bridabex.whiteglove.ui.WhiteGloveActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From Settings, the month's full set of the calendar's restaurants is stored encrypted
 * (CacheJsonForMonthService with a listener, JsonCache); offline, a store's AUV tab reads it. A
 * lost connection is shown and retried.
 */
@RunWith(RobolectricTestRunner.class)
public class MonthCacheFromSettingsTest extends AppTestBase {

    @Test
    public void settingsSavesTheMonthAndTheAuvTabReadsItOffline() throws Exception {
        // Marks external storage as mounted, since the cache files are looked for under the
        // external files directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        signIn("ann.field@example.com", "Glove2024");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.btnCacheMonth).performClick();
        // The click only queues the service intent and Robolectric does not run it, so the test
        // takes it from the shadow application and starts the service itself with start id 1.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CacheJsonForMonthService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(CacheJsonForMonthService.class, started).create().startCommand(0, 1);
        waitForTheMonthCache();
        // The wait below ends on either a toast or an error, so an empty error string shows that
        // the toast ended it.
        assertEquals("", prefs.getJsonCacheSyncError());
        assertEquals("This month's restaurant data is saved for offline use.", ShadowToast.getTextOfLatestToast());

        File dir = new File(app.getExternalFilesDir(null), "JsonCache");
        String month = new JsonCache(app).currentMonthKey();
        // Each of the six data types needs its own file named from the store number, month key and
        // type, such as enc_1001_<month>_kpi.json.
        for (String type : new String[]{"partial_store_info", "history", "kpi", "auv", "attributes", "waivers"})
            assertTrue(type, new File(dir, "enc_1001_" + month + "_" + type + ".json").exists());
        // ISO-8859-1 maps every byte to one char, so reading encrypted bytes never fails to
        // decode. The AUV payload's key name must not appear in plain text.
        String stored = new String(Files.readAllBytes(new File(dir, "enc_1001_" + month + "_auv.json").toPath()), "ISO-8859-1");
        assertFalse(stored.contains("AUVData"));

        // A null active network makes the app see no connection, so the AUV tab has to be filled
        // from the saved file.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.setSecondaryAccount(store("1001"));
        WhiteGloveActivity home = Robolectric.buildActivity(WhiteGloveActivity.class, new Intent().putExtra("pos", 1)).setup().get();
        // The inspections fragment's store is set only after the activity is up, so the tab is
        // opened once it is present.
        waitFor(() -> home.inspectionsFragment.store != null);
        home.inspectionsFragment.showAuvTab(null);
        ListView auv = (ListView) home.findViewById(R.id.view_auv_list);
        waitFor(() -> auv.getAdapter() != null);
        // At least one row shows the saved AUV file was read back and decoded.
        assertTrue(auv.getAdapter().getCount() > 0);
    }

    @Test
    public void aCalendarStoreOfAnotherConsultantHasItsKeyInitiativesSaved() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        signIn("ann.field@example.com", "Glove2024");
        // 1001 stays on Ann's calendar but is now Bob's: only a request naming it returns its set.
        server.data.getJSONArray("stores").getJSONObject(0).put("fcId", 102);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.btnCacheMonth).performClick();
        Robolectric.buildService(CacheJsonForMonthService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        waitForTheMonthCache();
        // The kpi file for 1001 must exist even though the store now belongs to another
        // consultant.
        assertTrue(new File(new File(app.getExternalFilesDir(null), "JsonCache"),
                "enc_1001_" + new JsonCache(app).currentMonthKey() + "_kpi.json").exists());
    }

    /** Waits up to 30 seconds for the month cache to end, with its toast or a sync error. */
    private void waitForTheMonthCache() throws InterruptedException {
        // 600 rounds of 50 ms give the 30 second cap. Each round idles the main looper so that
        // posted work such as the toast runs. If neither signal appears, the loop just ends and
        // the callers' asserts fail.
        for (int i = 0; i < 600 && ShadowToast.getTextOfLatestToast() == null && prefs.getJsonCacheSyncError().isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void withoutAConnectionSettingsShowsTheErrorAndTheCacheRetriesIn15Minutes() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        signIn("ann.field@example.com", "Glove2024");
        // Both service addresses point at port 1 on the loopback, where nothing listens, so every
        // request fails to connect.
        prefs.setServiceAddressProdDA118("http://127.0.0.1:1");
        prefs.setServiceAddressDevDA1110("http://127.0.0.1:1");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.btnCacheMonth).performClick();
        // Taken right after the click so that the retry alarm's time can be measured from it.
        long clicked = System.currentTimeMillis();
        Robolectric.buildService(CacheJsonForMonthService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The progress dialog gives way to the error dialog once the failed run ends.
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Offline Data", shadowOf(error).getTitle().toString());
        assertFalse(shadowOf(error).getMessage().toString().isEmpty());
        // A lost connection is no sync error: the cache tries again in 15 minutes.
        assertEquals("", prefs.getJsonCacheSyncError());
        long retryAt = 0;
        // The last scheduled alarm whose pending intent targets JsonCacheSyncReceiver gives the
        // retry time; if there is none, 0 remains.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(JsonCacheSyncReceiver.class.getName()))
                retryAt = alarm.triggerAtTime;
        // Milliseconds are divided by 1000 with 60 seconds of slack; for example, an alarm at
        // clicked + 900000 ms gives 900 s, which equals 15*60.
        assertEquals(15 * 60, (retryAt - clicked) / 1000, 60);
    }
}
