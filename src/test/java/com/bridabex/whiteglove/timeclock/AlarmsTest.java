/*
 * Each test fires one alarm that WorkdayManager set for a day begun an hour ago. It then checks
 * the screen, preferences, queued time tracks and server records that follow. The @Before method
 * sets the thresholds in minutes: overtime at 480 with a 30-minute warning, double time at 720
 * with 30, and the no-break warning at 300. It then marks the user as working on Office Work and
 * starts the day, so every alarm is armed before a test fires it.
 */
package com.bridabex.whiteglove.timeclock;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.bl.applevelreceivers.BreakLogOutReceiver;
import com.bridabex.whiteglove.bl.applevelreceivers.BreakNotTakenReceiver;
import com.bridabex.whiteglove.bl.applevelreceivers.DoubleTimeReceiver;
import com.bridabex.whiteglove.bl.applevelreceivers.DoubleTimeWarnReceiver;
import com.bridabex.whiteglove.bl.applevelreceivers.OverTimeReceiver;
import com.bridabex.whiteglove.bl.applevelreceivers.TimeTrackSyncReceiver;
import com.bridabex.whiteglove.bl.applevelreceivers.WarnDAOverTimeReceiver;
import com.bridabex.whiteglove.logic.WorkdayManager;
import com.bridabex.whiteglove.ui.BreakNotTakenAlarmActivity;
import com.bridabex.whiteglove.ui.DoubleTimeAlarmActivity;
import com.bridabex.whiteglove.ui.OverTimeAlarmActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The alarms WorkdayManager arms for a running day, each fired as AlarmManager would. */
@RunWith(RobolectricTestRunner.class)
public class AlarmsTest extends TimeClockTestBase {
    /**
     * Built only after the working state is set, and used by tests to start breaks, resume and arm
     * or cancel alarms.
     */
    WorkdayManager workday;

    @Before
    public void startDay() {
        prefs.setOverTimeMinutes(480);
        prefs.setOverTimeWarnMinutes(30);
        prefs.setDoubleTimeMinutes(720);
        prefs.setDoubleTimeWarnMinutes(30);
        prefs.setBreakWarnNotTakenMinutes(300);
        working("Office Work");
        workday = new WorkdayManager(app);
        // 3600000 ms is one hour, so the day starts below every threshold set above.
        workday.startWorkday(System.currentTimeMillis() - 3600000L);
    }

    /** Fires the receiver's alarm and opens the screen it starts. */
    <T extends android.app.Activity> T screenOf(Class<?> receiver, Class<T> screen) {
        // The receiver must start exactly the expected activity, which is then built from that
        // intent and set up so its views exist.
        fire(receiver);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    @Test
    public void overtimeWarnsAndSnoozes() {
        // Recurring alarms every 15 minutes are switched on first; that setting is what re-arms
        // the warning after Dismiss.
        prefs.setRecurringAlarmEnabled(true);
        prefs.setRecurringAlarmFrequencyMinutes(15);
        OverTimeAlarmActivity alarm = screenOf(OverTimeReceiver.class, OverTimeAlarmActivity.class);
        assertEquals("Overtime alert", alarm.getSupportActionBar().getTitle().toString());
        assertTrue(prefs.getOverTimeWarnMinutesFired());

        press(alarm, "Dismiss");
        assertTrue(alarm.isFinishing());
        // Recurring alarms bring the warning back after the set minutes.
        assertNotNull(alarmFor(OverTimeReceiver.class));
        // Dismiss clears the fired flag while a new overtime alarm is set, so the warning can fire
        // again.
        assertFalse(prefs.getOverTimeWarnMinutesFired());
    }

    @Test
    public void doubleTimeClocksOut() throws Exception {
        DoubleTimeAlarmActivity alarm = screenOf(DoubleTimeReceiver.class, DoubleTimeAlarmActivity.class);
        AlertDialog result = dialog("Double Time");

        assertEquals("Double time not allowed.\nYou have been clocked out.", shadowOf(result).getMessage().toString());
        assertFalse(prefs.getTrackingON());
        // The automatic clock-out is the only time track waiting to be sent.
        assertEquals(1, queued());
        // The automatic clock-out is sent like any other.
        assertNotNull(alarmFor(TimeTrackSyncReceiver.class));
        alarm.finish();
    }

    @Test
    public void breakLogOutEndsTheBreak() throws Exception {
        // The server holds the day's activity, closed when the break began, and the open break.
        JSONArray tracks = server.data.getJSONArray("timeTracks");
        tracks.put(new JSONObject().put("timeTrackId", 1).put("fcId", 101).put("eventType", "ACTIVITY").put("end", "2026-01-01T10:00:00"));
        tracks.put(new JSONObject().put("timeTrackId", 2).put("fcId", 101).put("eventType", "BREAK").put("end", ""));
        // Break id 2 matches the open BREAK record on the server, so ending the break must close
        // that record.
        prefs.setTimeTrackIdBreak(2);
        prefs.setBreakLogOutTimeMinutes(30);
        workday.startWorkBreak("01:00:00", "01:00:00", "BREAK");

        DoubleTimeAlarmActivity alarm = screenOf(BreakLogOutReceiver.class, DoubleTimeAlarmActivity.class);
        assertEquals("Break", alarm.getSupportActionBar().getTitle().toString());
        dialog("Break");
        // Waits until nothing is queued, so the server has received the end of the break.
        sync(() -> queued() == 0);
        // Index 1 is the BREAK record, and a non-empty end shows the break was closed.
        assertFalse(tracks.getJSONObject(1).getString("end").isEmpty());
        // Nothing is left open: no activity resumes after the break.
        assertEquals(2, tracks.length());
        alarm.finish();
    }

    @Test
    public void doubleTimeStillArmedAfterWarningAndBreak() {
        OverTimeAlarmActivity warning = screenOf(DoubleTimeWarnReceiver.class, OverTimeAlarmActivity.class);
        assertEquals("Double time alert", warning.getSupportActionBar().getTitle().toString());
        assertTrue(prefs.getDoubleTimeWarnMinutesFired());

        // A break and resume must leave the double-time alarm set even though its warning has
        // already fired.
        workday.startWorkBreak("01:00:00", "01:00:00", "BREAK");
        workday.resumeWorkday();
        assertNotNull(alarmFor(DoubleTimeReceiver.class));
    }

    @Test
    public void bootReArmsTheDay() {
        // The overtime alarm is cancelled first, so finding it after the boot broadcast proves
        // boot armed it again.
        workday.cancelOverTimeAlarm();
        // setPackage limits the broadcast to this app's receivers.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();

        assertNotNull(alarmFor(OverTimeReceiver.class));
        assertNotNull(alarmFor(TimeTrackSyncReceiver.class));
    }

    @Test
    public void breakNotTaken() {
        BreakNotTakenAlarmActivity alarm = screenOf(BreakNotTakenReceiver.class, BreakNotTakenAlarmActivity.class);
        // The 300 minutes set above, shown in hours, give 5.0.
        assertTrue(((TextView) alarm.findViewById(R.id.txtAlarmWorkingTime)).getText().toString()
                .startsWith("You have not taken a break for 5.0 hours."));
        assertTrue(prefs.getBreakWarnNotTakenMinutesFired());
    }

    @Test
    public void districtManagerToldOfOvertime() throws Exception {
        prefs.setNotifyDAWhenOvertimeReach(true);
        // Per-day calculation with an 8-hour maximum, plus one mail address and one phone number,
        // makes the warning send two notifications.
        prefs.setOverTimeDoubleTimePerDayCalculation(true);
        prefs.setMaxOvertimeHours(8f);
        prefs.setNotifyDAWhenOvertimeReachEmails("dm@example.com");
        prefs.setNotifyDAWhenOvertimeReachSms("312-555-0199");
        workday.scheduleWarnDAOverTimeAlarm();

        fire(WarnDAOverTimeReceiver.class);
        // The fired flag is set once the warning is done, so the wait ends before the server's
        // notifications are read.
        waitFor(() -> prefs.getNotifyDAWhenOvertimeReachFired());

        JSONArray sent = server.data.getJSONArray("notifications");
        // One notification per contact: the first goes by mail, the second carries the Overtime
        // type.
        assertEquals(2, sent.length());
        assertEquals("mail", sent.getJSONObject(0).getString("channel"));
        assertEquals("dm@example.com", sent.getJSONObject(0).getString("to"));
        assertEquals("Overtime", sent.getJSONObject(1).getString("type"));
    }
}
