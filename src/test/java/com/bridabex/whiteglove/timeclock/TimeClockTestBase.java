/*
 * Shared set-up and helpers for the time clock tests, built on AppTestBase's signIn, prefs, app
 * and server. Every test starts signed in. working writes the preferences of an activity that
 * began an hour earlier, home builds the home screen, and answer plays the screens that the home
 * screen starts for a result. queued, alarmFor, fire and sync read the clock-event queue and the
 * scheduled alarms and run the upload. Screens must be answered in the order the home screen
 * starts them, because answer consumes every started intent it passes over.
 */
package com.bridabex.whiteglove.timeclock;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridabex.whiteglove.AppTestBase;
import com.bridabex.whiteglove.bl.applevelreceivers.TimeTrackSyncReceiver;
import com.bridabex.whiteglove.bl.services.TimeTrackSyncService;
import com.bridabex.whiteglove.database.TimeTrackStore;
import com.bridabex.whiteglove.logic.TimeTrackEntry;
import com.bridabex.whiteglove.ui.WhiteGloveActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Ann (fcId 101, GOLD) signed in through SessionManager; the home screen then hosts the time clock as the app does. */
public abstract class TimeClockTestBase extends AppTestBase {

    @Before
    public void signInAnn() {
        // This runs before each test, so every subclass test begins signed in, and a test that
        // changes server data must sign in again.
        signIn("ann.field@example.com", "Glove2024");
    }

    /** The day as the clock leaves it once an activity has run for an hour. */
    void working(String activity) {
        // Both chronometer bases go 3600000 ms, one hour, into the past, so the day and the
        // current activity each count an hour; the activity and workday ids are both 1.
        long now = System.currentTimeMillis();
        prefs.setTrackingON(true);
        prefs.setHoursWorkedChronoBase(now - 3600000L);
        prefs.setHoursWorkedActivityChronoBase(now - 3600000L);
        prefs.setTimeTrackActivity(activity);
        prefs.setTimeTrackActivityId(1);
        prefs.setTimeTrackIdWorkday(1);
    }

    static WhiteGloveActivity home(Intent intent) {
        WhiteGloveActivity home = Robolectric.buildActivity(WhiteGloveActivity.class, intent).setup().get();
        // The header timers are bound on resume behind the licence check (the stand-in always
        // answers "not licensed"); the clock-event broadcast binds them as a licensed start would.
        Intent refresh = new Intent("com.bridabex.whiteglove.MainActivity.action.FORCE_CLOCK_OUT");
        refresh.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(home).sendBroadcast(refresh);
        // Idling delivers the broadcast, so the returned screen has already bound its timers.
        ShadowLooper.idleMainLooper();
        return home;
    }

    /**
     * Opens the screen the fragment started for a result, lets the test fill it in and press its
     * button, and hands its result back to the home screen.
     */
    static <T extends Activity> T answer(WhiteGloveActivity home, Class<T> screen, ScreenAction<T> action) throws Exception {
        // Idling first lets pending clicks and results start their screens before the started
        // intents are read.
        ShadowLooper.idleMainLooper();
        // Screens started earlier without a result (the break timer, the home screen) come first.
        ShadowActivity.IntentForResult started;
        // Each call removes the next intent started for a result, so intents passed over are lost
        // to later calls; null ends the loop when none is left.
        do {
            started = shadowOf(home).getNextStartedActivityForResult();
        } while (started != null && !screen.getName().equals(started.intent.getComponent().getClassName()));
        assertNotNull("no " + screen.getSimpleName() + " started for a result", started);
        T activity = Robolectric.buildActivity(screen, started.intent).setup().get();
        // fill is expected to press the screen's button, which sets the result code and intent
        // read below.
        action.fill(activity);
        ShadowLooper.idleMainLooper();
        // The result goes back with the intent that started the screen, so the home screen handles
        // it as the answer to that request.
        shadowOf(home).receiveResult(started.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * This works like a consumer, except that fill may throw checked exceptions, so the lambdas
     * can call helpers that throw.
     */
    interface ScreenAction<T> {
        void fill(T activity) throws Exception;
    }

    /**
     * Counts the rows waiting in TimeTrackStore; the upload removes rows from it, and the tests
     * use the count to see how far a sync has got.
     */
    int queued() {
        TimeTrackStore store = new TimeTrackStore(app);
        store.open();
        return store.count();
    }

    ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** The alarm the app set for this receiver, or null. */
    ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> receiver) {
        // Only alarms that carry a PendingIntent are checked, and the first whose saved intent
        // names the receiver class is returned.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms())
            if (alarm.operation != null && receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()))
                return alarm;
        return null;
    }

    /** Fires the sync alarm and runs the service it starts until the queue is done with. */
    void sync(java.util.function.BooleanSupplier done) throws Exception {
        // Whatever time scheduleSync(5) sets, fire triggers the alarm at once without waiting for
        // it.
        new TimeTrackEntry(app).scheduleSync(5);
        // Services started before (the pre-evaluation message's) are passed over.
        while (shadowOf(app).getNextStartedService() != null) ;
        fire(TimeTrackSyncReceiver.class);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(TimeTrackSyncService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records the start of a service, so the service is created here and
        // given one start command with start id 1.
        Robolectric.buildService(TimeTrackSyncService.class, service).create().startCommand(0, 1);
        // Each caller passes its own end condition, such as an empty queue or a re-armed sync
        // alarm.
        waitFor(done);
    }

    /** Fires the alarm the app set for this receiver, as AlarmManager would when it is due. */
    void fire(Class<?> receiver) {
        ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(receiver);
        assertNotNull("no alarm for " + receiver.getSimpleName(), alarm);
        // fireAlarm sends the alarm's PendingIntent, and idling then lets the receiver run.
        alarms().fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
    }
}
