package com.bridabex.whiteglove.timeclock;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridabex.whiteglove.WhiteGloveApp;
import com.bridabex.whiteglove.core.DatabaseHelper;
import com.bridabex.whiteglove.core.ErrorReporter;
import com.bridabex.whiteglove.database.TimeTrackStore;
import com.bridabex.whiteglove.logic.SessionManager;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;
import com.bridabex.whiteglove.stub.BackendServer;
import com.bridabex.whiteglove.ui.WhiteGloveActivity;

import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the back end's stand-in, points the app at it and signs Ann (fcId 101, GOLD) in through
 * SessionManager; the home screen then hosts the time clock as the app does.
 */
public abstract class TimeClockTestBase {
    BackendServer server;
    WhiteGloveApp app;
    WhiteGlovePreferences prefs;

    @Before
    public void signIn() throws Exception {
        // Process-wide singletons: each test's app gets its own preferences and database.
        reset(WhiteGlovePreferences.class, "sInstance");
        reset(DatabaseHelper.class, "instance");

        server = BackendServer.start();
        app = (WhiteGloveApp) RuntimeEnvironment.getApplication();
        prefs = WhiteGlovePreferences.getInstance(app);
        prefs.setServiceAddressDevDA1110(server.url());
        prefs.setServiceAddressProdDA118(server.url());
        assertTrue(new SessionManager(app).validateCredentials("ann.field@example.com", "Glove2024", new ErrorReporter()));
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // WhiteGloveApp installs one Picasso per process, as on a device: the next test's app anew.
        reset(Picasso.class, "singleton");
    }

    static void reset(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** The day as the clock leaves it once an activity has run for an hour. */
    void working(String activity) {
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
        ShadowLooper.idleMainLooper();
        return home;
    }

    /** Lets background tasks finish and the main looper run their results, up to five seconds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the dialog with this title to be the latest one shown, and returns it. */
    static AlertDialog dialog(String title) throws InterruptedException {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(title, String.valueOf(shadowOf(dialog).getTitle()));
        return dialog;
    }

    /**
     * Opens the screen the fragment started for a result, lets the test fill it in and press its
     * button, and hands its result back to the home screen.
     */
    static <T extends Activity> T answer(WhiteGloveActivity home, Class<T> screen, ScreenAction<T> action) throws Exception {
        ShadowLooper.idleMainLooper();
        // Screens started earlier without a result (the break timer, the home screen) come first.
        ShadowActivity.IntentForResult started;
        do {
            started = shadowOf(home).getNextStartedActivityForResult();
        } while (started != null && !screen.getName().equals(started.intent.getComponent().getClassName()));
        assertNotNull("no " + screen.getSimpleName() + " started for a result", started);
        T activity = Robolectric.buildActivity(screen, started.intent).setup().get();
        action.fill(activity);
        ShadowLooper.idleMainLooper();
        shadowOf(home).receiveResult(started.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        ShadowLooper.idleMainLooper();
        return activity;
    }

    interface ScreenAction<T> {
        void fill(T activity) throws Exception;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Presses the screen's button that shows this text. */
    static void press(Activity activity, String text) {
        Button button = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no button " + text, button);
        button.performClick();
    }

    static Button find(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text))
            return (Button) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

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
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms())
            if (alarm.operation != null && receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()))
                return alarm;
        return null;
    }

    /** Fires the alarm the app set for this receiver, as AlarmManager would when it is due. */
    void fire(Class<?> receiver) {
        ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(receiver);
        assertNotNull("no alarm for " + receiver.getSimpleName(), alarm);
        alarms().fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
    }
}
