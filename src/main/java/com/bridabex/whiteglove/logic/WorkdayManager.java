/*
 * Drives a timesheet workday kept in WhiteGlovePreferences: starting work, pausing for a break or
 * lunch, resuming, ending, and the AlarmManager broadcasts tied to each phase. Elapsed work is
 * stored as a chronometer base, a wall-clock millisecond value where now minus base is the time
 * worked; during a break the elapsed time is frozen as "H:M:S" text, and the base is rebuilt from
 * it on resume. Each phase change stops or starts the location service, updates these preferences,
 * and cancels or reschedules the overtime, double-time, WarnDA and break alarms. Per-alarm fired
 * flags in the preferences stop an alarm from being set again once it has gone off, and endWorkday
 * clears them for the next day. The last two methods post over-limit notices by mail or SMS
 * through ApiClient.
 */
package com.bridabex.whiteglove.logic;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.widget.Chronometer;

import com.crashlytics.android.Crashlytics;
import com.bridabex.whiteglove.WhiteGloveApp;
import com.bridabex.whiteglove.business.locator.LocationTracker;
import com.bridabex.whiteglove.core.ApiClient;
import com.bridabex.whiteglove.core.ErrorReporter;
import com.bridabex.whiteglove.bl.applevelreceivers.BreakLogOutReceiver;
import com.bridabex.whiteglove.bl.applevelreceivers.BreakNotTakenReceiver;
import com.bridabex.whiteglove.bl.applevelreceivers.BreakReceiver;
import com.bridabex.whiteglove.bl.applevelreceivers.DoubleTimeReceiver;
import com.bridabex.whiteglove.bl.applevelreceivers.DoubleTimeWarnReceiver;
import com.bridabex.whiteglove.bl.applevelreceivers.OverTimeReceiver;
import com.bridabex.whiteglove.bl.applevelreceivers.WarnDADoubleTimeReceiver;
import com.bridabex.whiteglove.bl.applevelreceivers.WarnDAOverTimeReceiver;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Every timing value is read from and written to settings rather than held in fields, so all the
 * schedule and cancel methods work from the same stored bases and flags.
 */
public class WorkdayManager {
    Context context;
    WhiteGloveApp app;

    WhiteGlovePreferences settings;
    public LocationTracker locator;

    private static String TAG = "N";

    public WorkdayManager(Context context) {
        this.context = context;
        this.settings = WhiteGlovePreferences.getInstance(this.context.getApplicationContext());
        this.locator = new LocationTracker(context);
        // The cast requires the application object to be a WhiteGloveApp; any other Application
        // class throws ClassCastException here.
        this.app = (WhiteGloveApp) this.context.getApplicationContext();
    }

    /**
     * Ends a break and returns the new work chronometer base. The elapsed text frozen by
     * startWorkBreak becomes a base again: "02:15:00" read at 10:00:00 gives a base of 07:45:00,
     * so worked time carries on from 2h15m and the break does not count. Location is stopped first
     * and started again only after all state and alarms are updated.
     */
    public long resumeWorkday(){
        Crashlytics.log(Log.DEBUG, TAG, "resumeWorkday");
        locator.stopLocationService();

        long virtualElepsedTime = parseTimeToMillis(settings.getHoursWorkedElapsedTime());
        long resumeBase = System.currentTimeMillis() - virtualElepsedTime;
        settings.setHoursWorkedChronoBase(resumeBase);
        settings.setTrackingON(true);
        // Clearing the break label makes isOnBreakOrLunch false, and zeroing the break base leaves
        // no break timer behind.
        settings.setHoursWorkedBreak("");
        settings.setBreakChronoBase(0);
        app.setOfflineMode(false);
        // -1 makes scheduleOverTimeAlarm derive its delay from the base stored just above, so the
        // base must be set before any alarm is scheduled.
        scheduleOverTimeAlarm(-1);
        scheduleDoubleTimeAlarms();
        scheduleWarnDAOverTimeAlarm();
        scheduleWarnDADoubleTimeAlarm();
        scheduleBreakNotTakenAlarm();
        // The break alarms are cancelled because the break they measured has ended.
        cancelBreakAlarm();
        cancelBreakLogOutAlarm();
        locator.startLocationService();
        return resumeBase;
    }

    /**
     * Begins a workday from a caller-supplied base, writing it to both the total and the
     * per-activity chronometer bases directly through the preferences editor with synchronous
     * commit. Unlike resumeWorkday it leaves the break base and offline mode untouched.
     */
    public void startWorkday(long newbase){
        Crashlytics.log(Log.DEBUG, TAG, "startWorkday");
        SharedPreferences.Editor editor = settings.prefs.edit();
        editor.putLong("hoursWorkedChronoBase",newbase);
        editor.commit();
        SharedPreferences.Editor editor2 = settings.prefs.edit();
        editor2.putLong("hoursWorkedActivityChronoBase",newbase);
        editor2.commit();
        settings.setTrackingON(true);
        settings.setHoursWorkedBreak("");
        locator.startLocationService();
        // Every alarm delay below is measured from the base just written; fired flags left set by
        // an earlier call are still honoured, so only endWorkday's reset lets those alarms come
        // back.
        scheduleOverTimeAlarm(-1);
        scheduleDoubleTimeAlarms();
        scheduleWarnDAOverTimeAlarm();
        scheduleWarnDADoubleTimeAlarm();
        scheduleBreakNotTakenAlarm();
        cancelBreakAlarm();
        cancelBreakLogOutAlarm();
    }

    /**
     * The label is the activity plus " #" and the store number when one is given, e.g. "Delivery"
     * and "42" give "Delivery #42", or just "Delivery" when the number is blank. A blank activity
     * (whitespace only counts as blank) switches to the stored activity and stored store number in
     * the same pattern and ignores storeNum. Null arguments throw NullPointerException from trim.
     */
    public String buildWorkdayLabel(String timeTrackAct, String storeNum) {
        String label = null;
        if (!timeTrackAct.trim().equalsIgnoreCase("")) {
            if (!storeNum.trim().equalsIgnoreCase("")) {
                label = timeTrackAct + " #" + storeNum;
            } else {
                label = timeTrackAct;
            }
        } else {
            // fall back to the stored activity
            String activityId = settings.getTimeTrackStoreNumber();
            if (!activityId.trim().equalsIgnoreCase("")) {
                label = settings.getTimeTrackActivity() + " #" + activityId;
            } else {
                label = settings.getTimeTrackActivity();
            }
        }
        return label;

    }

    /**
     * Stops the workday: clears tracking, both chronometer bases, the break label and the current
     * activity, stores the caller's hours text as the previous day's total, and cancels every
     * alarm this class schedules.
     */
    public void endWorkday(String previousDayHours){
        Crashlytics.log(Log.DEBUG, TAG, "endWorkday");
        locator.stopLocationService();
        settings.setTrackingON(false);
        settings.setHoursWorkedChronoBase(0);
        settings.setHoursWorkedActivityChronoBase(0);
        settings.setHoursWorkedBreak("");
        settings.setPreviousWorkdayHours(previousDayHours);
        settings.setTimeTrackActivity("");
        settings.setTimeTrackNotes("");
        settings.setTimeTrackActivityId(-1);

        cancelOverTimeAlarm();
        cancelDoubleTimeAlarms();
        cancelWarnDAOverTimeAlarm();
        cancelWarnDADoubleTimeAlarm();
        cancelBreakAlarm();
        cancelBreakLogOutAlarm();
        cancelBreakNotTakenAlarm();
        // These fired flags are set back to false here and nowhere else in this class, so each
        // warning can be scheduled again on the next workday.
        settings.setBreakWarnNotTakenMinutesFired(false);
        settings.setDoubleTimeWarnMinutesFired(false);
        settings.setDoubleTimeMinutesFired(false);
        settings.setOverTimeWarnMinutesFired(false);
        settings.setNotifyDAWhenOvertimeReachFired(false);
        settings.setNotifyDAWhenDoubletimeReachFired(false);
        // Location keeps running after the workday only when 24/7 tracking is on; it was stopped
        // at the top either way.
        if (settings.getTracking247()) {
            locator.startLocationService();
        }

    }

    /**
     * Pauses work. breakTime and activityBreakTime are the elapsed totals as "H:M:S" text, frozen
     * here so resumeWorkday and updateWorkedHours can rebuild the bases later; the label becomes
     * the break kind that isOnBreak and isOnLunch compare with "BREAK" and "LUNCH". The break base
     * is set to now so the break alarms count from this moment.
     */
    public void startWorkBreak(String breakTime, String activityBreakTime, String label) {
        Crashlytics.log(Log.DEBUG, TAG, "workBreak");
        locator.stopLocationService();
        settings.setTrackingON(false);
        settings.setHoursWorkedBreak(label);
        settings.setHoursWorkedElapsedTime(breakTime);
        settings.setHoursWorkedActivityElapsedTime(activityBreakTime);
        settings.setBreakChronoBase(System.currentTimeMillis());
        app.setOfflineMode(true);

        // Work-time alarms are cancelled because worked time is frozen during the break;
        // resumeWorkday schedules them again from the rebuilt base.
        cancelOverTimeAlarm();
        cancelDoubleTimeAlarms();
        cancelWarnDAOverTimeAlarm();
        cancelWarnDADoubleTimeAlarm();
        cancelBreakNotTakenAlarm();
        // Marking the break-not-taken warning as fired keeps scheduleBreakNotTakenAlarm from
        // setting it again on resume for the rest of this workday.
        settings.setBreakWarnNotTakenMinutesFired(true);
        // The label must already be stored, since scheduleBreakAlarm picks the lunch or break
        // limit through isOnLunch.
        scheduleBreakAlarm();//schedule break alarm
        scheduleBreakLogOutAlarm();//schedule break log out alarm
        locator.startLocationService();
    }


    /**
     * The stored label is compared case-insensitively; any other label, including the empty one
     * written when work starts or resumes, reads as not on break.
     */
    public Boolean isOnBreak() {
        String break_ = settings.getHoursWorkedBreak();
        return (break_.equalsIgnoreCase("BREAK"));

    }

    public Boolean isOnLunch() {
        String lunch_ = settings.getHoursWorkedBreak();
        return (lunch_.equalsIgnoreCase("LUNCH"));
    }

    public Boolean isOnBreakOrLunch() {
        return (isOnLunch() || isOnBreak());
    }

    /**
     * Rebuilds the per-activity chronometer base from the activity elapsed text frozen by
     * startWorkBreak, the same way resumeWorkday rebuilds the total; unparsable text counts as 0
     * elapsed, so the base becomes now.
     */
    public long updateWorkedHours(){
        long virtualElepsedTime = parseTimeToMillis(settings.getHoursWorkedActivityElapsedTime());

        long newBase = System.currentTimeMillis() - virtualElepsedTime;
        settings.setHoursWorkedActivityChronoBase(newBase);
        return newBase;
    }

    /**
     * Reads "H:M:S" as hours*3600000 + minutes*60000 + seconds*1000, e.g. "01:02:03" gives
     * 3723000. Fields past the third are ignored; null, fewer than three fields or a non-numeric
     * field is caught and gives 0 after a printed stack trace.
     */
    public long parseTimeToMillis(String time){
        long millis = 0;
        try {
            String[] strArray = time.split(":");
            millis = (Long.parseLong(strArray[0])*60*60*1000) + (Long.parseLong(strArray[1])*60*1000) + (Long.parseLong(strArray[2])*1000);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return millis;
    }

    /**
     * Returns the wall-clock moment the maximum overtime hours is reached, which works out to base
     * plus the limit; e.g. an 8 h limit with 6 h worked gives now + 2 h. The control turns red
     * once that moment has passed and white otherwise.
     */
    public long getOverTimeEndMillis(Chronometer control) {
        long virtualElepsedTime = settings.getHoursWorkedChronoBase();
        long elapsedMillis = System.currentTimeMillis() - virtualElepsedTime;
        long millis = (long) (settings.getMaxOvertimeHours() * 60 * 60 * 1000) - (elapsedMillis);
        if (millis < 0) {
            control.setTextColor(Color.RED);
        } else {
            control.setTextColor(Color.WHITE);
        }
        long millisFinished = System.currentTimeMillis() + millis;
        return millisFinished;
    }

    /**
     * Unlike getOverTimeEndMillis this measures from the frozen elapsed text rather than the live
     * base, so the figure holds still during a break; past the limit it comes back negative, e.g.
     * "-00:15:00", with the control red.
     */
    public String getOvertimeRemainingText(Chronometer control) {
        long virtualElepsedTime = parseTimeToMillis(settings.getHoursWorkedElapsedTime());
        long millis = (long) (settings.getMaxOvertimeHours() * 60 * 60 * 1000) - (virtualElepsedTime);
        if (millis < 0) {
            control.setTextColor(Color.RED);
        } else {
            control.setTextColor(Color.WHITE);
        }
        return formatDuration(millis);
    }

    /**
     * Off a break or lunch the answer is false; on one it is the app's offline-mode flag, which
     * startWorkBreak sets to true, with a null flag counted as paid.
     */
    public Boolean isPaidBreak() {
        Boolean ispaid;
        if (!this.isOnBreakOrLunch()) {
            ispaid = false;
        } else {
            ispaid = app.getOfflineMode();
            if (ispaid == null) {
                ispaid = true;
            }
        }
        return ispaid;
    }

    /**
     * Java's / and % truncate toward zero, so for negative input every part is zero or negative;
     * the parts are negated and a single "-" is put in front. E.g. -90500 gives seconds -30,
     * minutes -1, hours 0, printed "-00:01:30". Hours are not wrapped at 24.
     */
    public String formatDuration(long millis) {
        long seconds_ = (millis % (1000 * 60)) / 1000,
                minutes_ = millis % (1000 * 60 * 60) / (1000 * 60),
                hours_ = millis / (1000 * 60 * 60);

        String s = "";
        if (millis < 0) {
            s = "-";
            s += String.format(Locale.US, "%02d:%02d:%02d", -hours_, -minutes_, -seconds_);
        } else {
            s = String.format(Locale.US, "%02d:%02d:%02d", hours_, minutes_, seconds_);
        }
        return s;
    }

    /**
     * Sets a one-shot alarm for when the configured minutes of work without a break are reached,
     * counted from the work base: with 240 minutes and 3 h worked it fires in 1 h. It cancels
     * first, so a zero setting or an already-fired warning leaves no alarm. A time already passed
     * gives a negative delay, i.e. a trigger in the past, which AlarmManager delivers right away.
     */
    public void scheduleBreakNotTakenAlarm() {
        cancelBreakNotTakenAlarm();
        long breakWarnNotTakenMinutes = settings.getBreakWarnNotTakenMinutes() * 60 * 1000;
        if (breakWarnNotTakenMinutes == 0) {
            return;
        }
        Boolean breakWarnNotTakenMinutesFired = settings.getBreakWarnNotTakenMinutesFired();
        if (breakWarnNotTakenMinutesFired) {
            return;
        }
        Intent intent;
        PendingIntent sender;
        intent = new Intent(context, BreakNotTakenReceiver.class);
        // Request code 0 is shared with other alarms here; they stay apart because each intent
        // names a different receiver class, and the matching cancel method must build the
        // identical intent and code.
        sender = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);


        AlarmManager am = (AlarmManager) context.getSystemService(Service.ALARM_SERVICE);
        Calendar c = Calendar.getInstance();

        long virtualElepsedTime = settings.getHoursWorkedChronoBase();
        long elapsedMillis = System.currentTimeMillis() - virtualElepsedTime;
        long millis = (breakWarnNotTakenMinutes) - (elapsedMillis);

        c.setTimeInMillis(c.getTimeInMillis() + millis);

        am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), sender);
    }

    /**
     * Rebuilds the same PendingIntent as the scheduler, which getBroadcast resolves to the
     * matching pending one, so cancel removes that alarm and does nothing when none is set.
     */
    public void cancelBreakNotTakenAlarm() {
        Intent intent;
        PendingIntent sender;
        intent = new Intent(context, BreakNotTakenReceiver.class);
        sender = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Get the AlarmManager service
        AlarmManager am = (AlarmManager) context.getSystemService(Service.ALARM_SERVICE);
        am.cancel(sender);
    }

    /**
     * Warns when a break or lunch has run its allowed minutes, using the lunch limit when the
     * label is lunch and the break limit otherwise, measured from the break base set by
     * startWorkBreak. E.g. a 15-minute break limit with 5 minutes gone fires in 10 minutes; a zero
     * limit leaves no alarm.
     */
    public void scheduleBreakAlarm() {
        cancelBreakAlarm();
        long timeMillis = 0;
        if (isOnLunch()) {
            timeMillis = settings.getLunchWarnTimeMinutes() * 60 * 1000;
        } else {
            timeMillis = settings.getBreakWarnTimeMinutes() * 60 * 1000;
        }
        if (timeMillis == 0) {
            return;
        }
        long virtualElepsedTime = settings.getBreakChronoBase();
        long elapsedMillis = System.currentTimeMillis() - virtualElepsedTime;
        long millis = timeMillis - elapsedMillis;

        Intent intent;
        PendingIntent sender;
        intent = new Intent(context, BreakReceiver.class);
        sender = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);


        AlarmManager am = (AlarmManager) context.getSystemService(Service.ALARM_SERVICE);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(c.getTimeInMillis() + millis);
        am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), sender);
    }

    public void cancelBreakAlarm() {
        Intent intent;
        PendingIntent sender;
        intent = new Intent(context, BreakReceiver.class);
        sender = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Service.ALARM_SERVICE);
        am.cancel(sender);
    }

    /**
     * Same timing as scheduleBreakAlarm, but one log-out limit serves breaks and lunches alike and
     * its own receiver keeps it apart, so both alarms can be pending at once.
     */
    public void scheduleBreakLogOutAlarm() {
        cancelBreakLogOutAlarm();
        long timeMillis = 0;
        timeMillis = settings.getBreakLogOutTimeMinutes() * 60 * 1000;
        if (timeMillis == 0) {
            return;
        }
        long virtualElepsedTime = settings.getBreakChronoBase();
        long elapsedMillis = System.currentTimeMillis() - virtualElepsedTime;
        long millis = timeMillis - elapsedMillis;

        Intent intent;
        PendingIntent sender;
        intent = new Intent(context, BreakLogOutReceiver.class);
        sender = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);


        AlarmManager am = (AlarmManager) context.getSystemService(Service.ALARM_SERVICE);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(c.getTimeInMillis() + millis);
        am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), sender);
    }

    public void cancelBreakLogOutAlarm() {
        Intent intent;
        PendingIntent sender;
        intent = new Intent(context, BreakLogOutReceiver.class);
        sender = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Service.ALARM_SERVICE);
        am.cancel(sender);
    }

    /**
     * Schedules only when this notice is switched on, has not fired yet, and per-day calculation
     * is on; otherwise just the cancel above runs. The delay is the maximum overtime hours minus
     * time worked since the work base, e.g. a 10 h limit with 9 h worked fires in 1 h.
     */
    public void scheduleWarnDAOverTimeAlarm() {
        cancelWarnDAOverTimeAlarm();
        if (settings.getNotifyDAWhenOvertimeReach()) {
            Boolean notifyDAWhenOvertimeReachFired = settings.getNotifyDAWhenOvertimeReachFired();
            if (notifyDAWhenOvertimeReachFired) {
                return;
            }

            Boolean calculate = settings.getOverTimeDoubleTimePerDayCalculation();
            if (calculate) {
                long timeMillis = (long) (settings.getMaxOvertimeHours() * 60 * 60 * 1000);
                if (timeMillis == 0) {
                    return;
                }
                Intent intent;
                PendingIntent sender;
                intent = new Intent(context, WarnDAOverTimeReceiver.class);
                sender = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager am = (AlarmManager) context.getSystemService(Service.ALARM_SERVICE);
                Calendar c = Calendar.getInstance();

                long virtualElepsedTime = settings.getHoursWorkedChronoBase();
                long elapsedMillis = System.currentTimeMillis() - virtualElepsedTime;
                long timeToRun = timeMillis - elapsedMillis;
                c.setTimeInMillis(c.getTimeInMillis() + timeToRun);

                am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), sender);
            }
        }
    }

    public void cancelWarnDAOverTimeAlarm() {
        Intent intent;
        PendingIntent sender;
        intent = new Intent(context, WarnDAOverTimeReceiver.class);
        sender = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Service.ALARM_SERVICE);
        am.cancel(sender);
    }

    /**
     * Mirror of scheduleWarnDAOverTimeAlarm, using the maximum double-time hours, its own switch
     * and fired flag, and WarnDADoubleTimeReceiver.
     */
    public void scheduleWarnDADoubleTimeAlarm() {
        cancelWarnDADoubleTimeAlarm();
        if (settings.getNotifyDAWhenDoubletimeReach()) {
            Boolean notifyDAWhenOvertimeReachFired = settings.getNotifyDAWhenDoubletimeReachFired();
            if (notifyDAWhenOvertimeReachFired) {
                return;
            }
            Boolean calculate = settings.getOverTimeDoubleTimePerDayCalculation();
            if (calculate) {
                long timeMillis = (long) (settings.getMaxDoubletimeHours() * 60 * 60 * 1000);
                if (timeMillis == 0) {
                    return;
                }
                Intent intent;
                PendingIntent sender;
                intent = new Intent(context, WarnDADoubleTimeReceiver.class);
                sender = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager am = (AlarmManager) context.getSystemService(Service.ALARM_SERVICE);
                Calendar c = Calendar.getInstance();

                long virtualElepsedTime = settings.getHoursWorkedChronoBase();
                long elapsedMillis = System.currentTimeMillis() - virtualElepsedTime;
                long timeToRun = timeMillis - elapsedMillis;
                c.setTimeInMillis(c.getTimeInMillis() + timeToRun);

                am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), sender);
            }
        }
    }

    public void cancelWarnDADoubleTimeAlarm() {
        Intent intent;
        PendingIntent sender;
        intent = new Intent(context, WarnDADoubleTimeReceiver.class);
        sender = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Service.ALARM_SERVICE);
        am.cancel(sender);
    }

    /**
     * A timeMillis of -1 means derive the delay: overtime minutes minus the warning lead minus
     * time worked, so the alarm rings the lead time before overtime starts. E.g. 480 minutes, a
     * 30-minute lead and 7 h worked give 8 h - 7 h - 0.5 h = 30 minutes from now. Any other value
     * is a delay from now and is used even when the overtime setting is 0; a fired warning blocks
     * both forms.
     */
    public void scheduleOverTimeAlarm(long timeMillis) {
        cancelOverTimeAlarm();
        long overTimeWarnMinutes = settings.getOverTimeMinutes() * 60 * 1000;
        if (overTimeWarnMinutes == 0 && timeMillis == -1) {
            return;
        }
        Boolean overTimeWarnMinutesFired = settings.getOverTimeWarnMinutesFired();
        if (overTimeWarnMinutesFired) {
            return;
        }
        Intent intent;
        PendingIntent sender;
        intent = new Intent(context, OverTimeReceiver.class);
        // Request code 10 here, and 12 and 11 for the double-time pair, must match the cancel
        // methods exactly or an old alarm stays pending.
        sender = PendingIntent.getBroadcast(context.getApplicationContext(), 10, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am = (AlarmManager) context.getSystemService(Service.ALARM_SERVICE);
        Calendar c = Calendar.getInstance();

        long millis = 0;
        if (timeMillis == -1) {
            long virtualElepsedTime = settings.getHoursWorkedChronoBase();
            long elapsedMillis = System.currentTimeMillis() - virtualElepsedTime;

            long overTimeWarnMinutes2 = settings.getOverTimeWarnMinutes() * 60 * 1000;
            millis = (overTimeWarnMinutes) - (elapsedMillis) - (overTimeWarnMinutes2);
        } else {
            millis = timeMillis;
        }
        c.setTimeInMillis(c.getTimeInMillis() + millis);
        AlarmManager am2 = am;
        am2.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), sender);
    }

    public void cancelOverTimeAlarm() {
        Intent intent;
        PendingIntent sender;
        intent = new Intent(context, OverTimeReceiver.class);
        sender = PendingIntent.getBroadcast(context.getApplicationContext(), 10, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Service.ALARM_SERVICE);
        am.cancel(sender);
    }

    /**
     * Sets two alarms from the double-time minutes: a warning the lead time ahead of the mark, and
     * one at the mark. E.g. 720 minutes, a 60-minute lead and 10 h worked put the warning 1 h from
     * now and the mark 2 h from now. A zero double-time setting sets neither.
     */
    public void scheduleDoubleTimeAlarms() {
        cancelDoubleTimeAlarms();
        long doubleTimeWarnMinutes = settings.getDoubleTimeMinutes() * 60 * 1000;
        if (doubleTimeWarnMinutes == 0) {
            return;
        }
        // This flag holds back only the warning alarm; the calendar still takes the warning time
        // either way, because the second alarm is computed by adding the lead to it.
        Boolean doubleTimeMinutesFired = settings.getDoubleTimeWarnMinutesFired();
        Intent intent;
        PendingIntent sender;
        intent = new Intent(context, DoubleTimeWarnReceiver.class);
        sender = PendingIntent.getBroadcast(context.getApplicationContext(), 12, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am = (AlarmManager) context.getSystemService(Service.ALARM_SERVICE);
        Calendar c = Calendar.getInstance();

        long virtualElepsedTime = settings.getHoursWorkedChronoBase();
        long elapsedMillis = System.currentTimeMillis() - virtualElepsedTime;

        long doubleTimeWarnMinutes2 = settings.getDoubleTimeWarnMinutes() * 60 * 1000;
        long millis = (doubleTimeWarnMinutes) - (elapsedMillis) - (doubleTimeWarnMinutes2);
        c.setTimeInMillis(c.getTimeInMillis() + millis);
        if (!doubleTimeMinutesFired)
            am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), sender);

        doubleTimeMinutesFired = settings.getDoubleTimeMinutesFired();
        if (doubleTimeMinutesFired) {
            return;
        }

        // The second alarm fires at the double-time mark itself, which is the warning time plus
        // the lead time. It is skipped once it has fired; the warning alarm above is skipped once
        // the warning has fired.
        intent = new Intent(context, DoubleTimeReceiver.class);
        sender = PendingIntent.getBroadcast(context.getApplicationContext(), 11, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        c.setTimeInMillis(c.getTimeInMillis() + (doubleTimeWarnMinutes2));
        am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), sender);
    }

    public void cancelDoubleTimeAlarms() {
        Intent intent;
        PendingIntent sender;
        intent = new Intent(context, DoubleTimeWarnReceiver.class);
        sender = PendingIntent.getBroadcast(context.getApplicationContext(), 12, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Service.ALARM_SERVICE);
        am.cancel(sender);

        intent = new Intent(context, DoubleTimeReceiver.class);
        sender = PendingIntent.getBroadcast(context.getApplicationContext(), 11, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        am = (AlarmManager) context.getSystemService(Service.ALARM_SERVICE);
        am.cancel(sender);
    }

    /**
     * Uses the default zone's offset at this moment, daylight saving included, printed as "HH:MM"
     * with a leading "-" west of UTC and no "+" otherwise. Parts come from the signed offset and
     * are then made positive, e.g. -19800000 ms gives -30 and -5, printed "-05:30".
     */
    public String getTimeZoneOffset(){
        long milliDiff = TimeZone.getDefault().getOffset(new Date().getTime());
        String sign = "";
        if( milliDiff < 0) sign = "-";
        int minutes = (int) (milliDiff / (1000*60));
        minutes %= 60;
        int hours = (int) (milliDiff / (1000*60*60));
        hours %= 24;
        if (milliDiff < 0) {
            minutes = -minutes;
            hours = -hours;
        }
        String timeZoneOffset = String.format(Locale.US, "%02d:%02d", hours,minutes);
        return sign + timeZoneOffset;
    }

    /**
     * Current time in UTC as year-month-day, a literal T, then hour:minute:second, with no
     * milliseconds and no zone suffix; a new formatter is built on each call.
     */
    public String getUtcTimestamp(){
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date date = new Date();
        String format = utc.format(date);
        return format;
    }

    /**
     * Posts an over-limit mail request carrying fcId, a recipient list and the type text. Returns
     * "" when tracking is off; null when no list applies, when the post reports an error or when
     * an exception is thrown; and the reporter's label on success. The type "overtime" uses the
     * overtime address list if it is set; every other case uses the double-time list if that is
     * set.
     */
    public String sendNotificationMail(String overtypedouble) {
        Boolean trackingOn = settings.getTrackingON();
        if (!trackingOn) {
            return "";
        }

        ApiClient api = new ApiClient(context);
        JSONObject data = new JSONObject();
        ErrorReporter error = new ErrorReporter();

        try {
            data.put("fcId", settings.getFcId());
            if (overtypedouble.equalsIgnoreCase("overtime") && !settings.prefs.getString("notifyDAWhenOvertimeReachEmails", "").equals("")) {
                data.put("toAdresses", settings.prefs.getString("notifyDAWhenOvertimeReachEmails", ""));
            } else if (!settings.prefs.getString("notifyDAWhenDoubletimeReachEmails", "").equals("")) {
                data.put("toAdresses", settings.prefs.getString("notifyDAWhenDoubletimeReachEmails", ""));
            } else {
                return null;
            }

            data.put("type", overtypedouble);
            error = api.post("/WhiteGlove/SendNotificationByMail", data, null,
                    error);
            if (error.hasError())
                return null;
            else
                return error.label;

        } catch (Exception ex) {
            // The exception is recorded on the local reporter only; the caller just sees null.
            error.setError(ex, "client", -1);
        }
        return null;
    }

    /**
     * Same flow and return values as sendNotificationMail, but it reads the SMS number lists,
     * sends them under "toNumbers" and posts to the SMS endpoint.
     */
    public String sendNotificationSms(String overtypedouble) {
        Boolean trackingOn = settings.getTrackingON();
        if (!trackingOn) {
            return "";
        }

        ApiClient api = new ApiClient(context);
        JSONObject data = new JSONObject();
        ErrorReporter error = new ErrorReporter();

        try {
            data.put("fcId", settings.getFcId());
            if (overtypedouble.equalsIgnoreCase("overtime") && !settings.prefs.getString("notifyDAWhenOvertimeReachSms", "").equals("")) {
                data.put("toNumbers", settings.prefs.getString("notifyDAWhenOvertimeReachSms", ""));
            } else if (!settings.prefs.getString("notifyDAWhenDoubletimeReachSms", "").equals("")) {
                data.put("toNumbers", settings.prefs.getString("notifyDAWhenDoubletimeReachSms", ""));
            } else {
                return null;
            }

            data.put("type", overtypedouble);
            error = api.post("/WhiteGlove/SendNotificationBySMS", data, null,
                    error);
            if (error.hasError())
                return null;
            else
                return error.label;

        } catch (Exception ex) {
            error.setError(ex, "client", -1);
        }
        return null;
    }

}
