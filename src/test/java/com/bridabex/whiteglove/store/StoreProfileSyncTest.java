/*
 * Saves an edit from store 1001's profile form, which queues it in a StoreProfileStore on the
 * device and sets an alarm. The test then fires that alarm and runs the StoreProfileSyncService it
 * starts. queued counts the edits still waiting. syncAlarm finds the alarm whose pending intent
 * targets StoreProfileSyncReceiver. runSync chains the alarm, the receiver and the service. The
 * tests check that a sync empties the queue and brings the server's store back to the Eval screen.
 * They also check that a failed sync keeps the edit and reschedules it about ten minutes later,
 * and that a photo taken during editing keeps the typed text.
 */
package com.bridabex.whiteglove.store;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.bl.applevelreceivers.StoreProfileSyncReceiver;
import com.bridabex.whiteglove.bl.services.StoreProfileSyncService;
import com.bridabex.whiteglove.database.StoreProfileStore;
import com.bridabex.whiteglove.logic.Store2;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile's edit form: a save is queued on the device and a sync scheduled; the sync (alarm ->
 * StoreProfileSyncReceiver -> StoreProfileSyncService -> StoreProfileSyncer) creates the owner and
 * manager the server lacks, posts the edit, refetches the store and broadcasts it.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreProfileSyncTest extends StoreTestBase {
    void editAndSave() throws Exception {
        openEval("1001");
        clickTab(R.id.btnEditProfile);
        ((EditText) eval.rootView.findViewById(R.id.txtEditAddress)).setText("200 N State St");
        ((EditText) eval.rootView.findViewById(R.id.txtEditOwnerPhone)).setText("312-555-0199");
        eval.rootView.findViewById(R.id.btnSaveProfile).performClick();
        waitForTasks();
        // The save only queues the edit; no request reaches the server before runSync.
        assertEquals("Restaurant saved successfully.", ShadowToast.getTextOfLatestToast());
        // Exactly one edit waits in the queue.
        assertEquals(1, queued());
    }

    int queued() {
        // A new store is opened on each call, so waitFor can poll the count again and again.
        StoreProfileStore queue = new StoreProfileStore(app);
        queue.open();
        return queue.count();
    }

    /** The sync alarm that is set, fired as the system would: its receiver starts the service, which runs. */
    ShadowAlarmManager.ScheduledAlarm syncAlarm() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Other alarms may be set as well, so the sync alarm is told apart by the receiver class
        // its saved intent names.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
            if (StoreProfileSyncReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()))
                return alarm;
        // Null when no sync alarm is set, which is why the last test's waitFor checks for null
        // before reading the trigger time.
        return null;
    }

    void runSync() throws Exception {
        PendingIntent operation = syncAlarm().operation;
        // Sending the pending intent delivers the broadcast, and idling the main looper lets the
        // receiver run and start the service.
        operation.send();
        ShadowLooper.idleMainLooper();
        Intent start = shadowOf(app).getNextStartedService();
        // Other started services are skipped until the sync service's intent comes up.
        while (start != null && !StoreProfileSyncService.class.getName().equals(start.getComponent().getClassName()))
            start = shadowOf(app).getNextStartedService();
        assertNotNull(start);
        // The service is created and then started with flags 0 and start id 1, which runs its sync
        // work.
        Robolectric.buildService(StoreProfileSyncService.class, start).create().startCommand(0, 1);
    }

    @Test
    public void aPhotoTakenWhileEditingKeepsTheTypedEdits() throws Exception {
        openEval("1001");
        clickTab(R.id.btnEditProfile);
        EditText address = eval.rootView.findViewById(R.id.txtEditAddress);
        address.setText("200 N State St");
        eval.rootView.findViewById(R.id.ownerEditPhoto).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Each activity the photo flow started is answered with RESULT_OK and no data, as if the
        // user finished it.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK, null);
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK, null);

        // The typed address survives the photo flow.
        assertEquals("200 N State St", address.getText().toString());
    }

    @Test
    public void savedEditIsSyncedAndServedBack() throws Exception {
        editAndSave();

        runSync();
        // An empty queue means the sync has processed the edit.
        waitFor(() -> queued() == 0);
        // An empty error preference means the sync recorded no failure.
        assertEquals("", prefs.getStoreProfileSyncError());
        // The Eval screen took the broadcast store: the server's, with the owner and manager it made.
        waitFor(() -> eval.store.ownerId > 0);
        Store2 synced = eval.store;
        assertEquals("200 N State St", synced.address);
        assertEquals("312-555-0199", synced.ownerPhoneNumber);
        assertTrue(synced.managerId > 0);
        assertTrue(text(eval.rootView, R.id.txtProfileAddress).startsWith("200 N State St"));
        JSONObject served = seedStore("1001");
        assertEquals("200 N State St", served.getString("address"));
        // The owner id the screen holds matches the one the server stored for the store.
        assertEquals(synced.ownerId, served.getInt("ownerId"));
    }

    @Test
    public void unreachableServerKeepsTheEditQueuedForTenMinutes() throws Exception {
        editAndSave();
        prefs.setServiceAddressDevDA1110("http://127.0.0.1:1");
        prefs.setServiceAddressProdDA118("http://127.0.0.1:1");
        // The time is taken before the sync runs, so the alarm's trigger time can be compared with
        // it.
        long before = System.currentTimeMillis();
        runSync();
        // Nine minutes, 540000 ms after before, leaves slack below the ten-minute delay for the
        // time the test itself takes.
        waitFor(() -> syncAlarm() != null && syncAlarm().triggerAtTime > before + 9 * 60 * 1000);
        // After the failure the edit is still queued.
        assertEquals(1, queued());
    }
}
