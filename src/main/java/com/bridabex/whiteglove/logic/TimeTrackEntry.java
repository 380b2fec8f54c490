/*
 * Queues time-clock events and sends them to the server. syncPendingEntries drains the local
 * TimeTrackStore one entry at a time, and each entry is turned into one or two sendEntry posts,
 * e.g. a switch ends the current activity and starts the next. Each successful post returns a
 * server timeTrackId, which saveLastTimeTrackId keeps in preferences as the workday, lunch or
 * break id, so a later END post can name its START. On failure the entry stays queued, the error
 * text is stored, and scheduleSync sets an alarm that fires TimeTrackSyncReceiver for a retry.
 */
package com.bridabex.whiteglove.logic;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.bridabex.whiteglove.core.ApiClient;
import com.bridabex.whiteglove.core.ErrorReporter;
import com.bridabex.whiteglove.database.TimeTrackStore;
import com.bridabex.whiteglove.bl.applevelreceivers.TimeTrackSyncReceiver;
import com.bridabex.whiteglove.bl.calendar.NotificationHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.common.ui.util.ActivityHelper;

public class TimeTrackEntry {

    public long id;
    public long timestamp;
	public	String eventType;			// ACTIVITY, LUNCH, BREAK, SWITCH, BREAK_SWITCH, LUNCH_SWITCH
	public	String qualifier;			// START, END
	public	String activity;
    public  int activityId;
	public	String notes;
	public	String storeNumber;
	public	String startTime;
	public	String endTime;
	public	Float startMileage;
	public	Float endMileage;
	public	String endNotes;
	public	String evalCriteria;
	public	String missedSignatureNotes;
    public  String role;
	/**
	 * Both context and prefs are set only by the context-taking constructor; instances built from
	 * all the fields lack them and cannot sync.
	 */
	public    Context context;
    WhiteGlovePreferences prefs;

	public TimeTrackEntry(long id, long timestamp, String eventType, String qualifier, int activityId, String activity, String notes, String storeNumber,
                          String startTime, String endTime, Float startMileage, Float endMileage, String endNotes, String evalCriteria,
                          String missedSignatureNotes, String role) {
        this.id = id;
        this.timestamp = timestamp;
		this.eventType = eventType;
		this.qualifier = qualifier;
        this.activityId = activityId;
		this.activity = activity;
		this.notes = notes;
		this.storeNumber = storeNumber;
		this.startTime = startTime;
		this.endTime = endTime;
		this.startMileage = startMileage;
		this.endMileage = endMileage;
		this.endNotes = endNotes;
		this.evalCriteria = evalCriteria;
		this.missedSignatureNotes = missedSignatureNotes;
        this.role = role;
	}

    /**
     * Returns true when err holds an error, telling the caller to stop. Error code -1 and the two
     * account messages clear the stored sync error, and other errors store their text. Only the
     * two account messages skip the retry in 10 minutes (600,000 ms).
     */
    Boolean handleSyncFailure(ErrorReporter err) {
        if(err.hasError()) {
            if(err.errorCode == -1 || err.getMessage().equals("Credentials changed on server") || err.getMessage().equals("User is not allowed to work"))
                ActivityHelper.commitString(prefs.prefs, "timeTrackSyncError", "");
            else
                prefs.setTimeTrackSyncError(err.getMessage());
            if(!err.getMessage().equals("Credentials changed on server") && !err.getMessage().equals("User is not allowed to work"))
                scheduleSync(1000 * 60 * 10);			// try again in x mins
            return true;
        }
        return false;
    }

	/**
	 * Entries leave the queue only after their posts succeed and their id is saved, so a failure
	 * part way leaves the entry to be resent on the next run. The count is read again after each
	 * delete, and the loop ends when it reaches 0.
	 */
	public void syncPendingEntries() {
        ErrorReporter err = new ErrorReporter();
		long timeTrackId = -1;

        try {
            TimeTrackStore timeTrackStore = new TimeTrackStore(context);
            timeTrackStore.open();
            int numberOfTime4Entries = timeTrackStore.count();
            while(numberOfTime4Entries > 0) {
                TimeTrackEntry entry = timeTrackStore.getFirst();
                // An empty read despite a positive count also drops any pending retry alarm.
                if(entry == null) {
                    cancelScheduledSync();
                    return;
                }

                // check connectivity 	//
                ApiClient client = new ApiClient(context);
                // Offline is not shown as an error: the stored message is cleared and a retry is
                // set for 10 minutes.
                if(!client.isOnline()) {
                    SharedPreferences.Editor prefsEditor = prefs.prefs.edit();
                    prefsEditor.putString("timeTrackSyncError", "");
                    prefsEditor.commit();
                    scheduleSync(1000 * 60 * 10);			// try again in x mins
                    return;
                }

                // send one entry at a time to server
                if(entry.eventType.equalsIgnoreCase("LUNCH_SWITCH") == true) {

                    // send the end lunch entry //
                    timeTrackId = prefs.getTimeTrackIdLunch();
                    // A switch out of lunch first ends the lunch under its stored lunch id, then
                    // starts the new activity with -1, which asks for a new record.
                    timeTrackId = sendEntry(err, "LUNCH", "END", timeTrackId, "", "", "", -1, null, entry.endTime, 0f, 0f, "", "", "", entry.role, timeTrackStore);
                    if(handleSyncFailure(err)) return;
                    SharedPreferences.Editor prefsEditor = prefs.prefs.edit();
                    prefsEditor.putString("timeTrackSyncError", "");
                    prefsEditor.commit();

                    // send the start activity entry
                    timeTrackId = -1;
                    timeTrackId = sendEntry(err, "ACTIVITY", "START", timeTrackId, entry.activity, entry.notes, entry.storeNumber, entry.activityId, entry.startTime, null, entry.startMileage, 0f, "", "", "", entry.role, timeTrackStore);

                } else if(entry.eventType.equalsIgnoreCase("BREAK_SWITCH") == true) {

                    // send the end break entry //
                    timeTrackId = prefs.getTimeTrackIdBreak();
                    // Same two steps as the lunch switch, using the stored break id.
                    timeTrackId = sendEntry(err, "BREAK", "END", timeTrackId, "", "", "", -1, null, entry.endTime, 0f, 0f, "", "", "", entry.role, timeTrackStore);
                    if(handleSyncFailure(err)) return;
                    SharedPreferences.Editor prefsEditor = prefs.prefs.edit();
                    prefsEditor.putString("timeTrackSyncError", "");
                    prefsEditor.commit();

                    // send the start activity entry
                    timeTrackId = -1;
                    timeTrackId = sendEntry(err, "ACTIVITY", "START", timeTrackId, entry.activity, entry.notes, entry.storeNumber, entry.activityId, entry.startTime, null, entry.startMileage, 0f, "", "", "", entry.role, timeTrackStore);

                } else if(entry.eventType.equalsIgnoreCase("LUNCH") == true || entry.eventType.equalsIgnoreCase("BREAK") == true) {

                    // send the end activity entry //
                    if(entry.qualifier.equalsIgnoreCase("START") == true) {
                        // Starting a lunch or break first ends the running activity under the
                        // workday id, with its end mileage, notes and eval data.
                        timeTrackId = prefs.getTimeTrackIdWorkday();
                        timeTrackId = sendEntry(err, "ACTIVITY", "END", timeTrackId, "", "", "", -1, null, entry.endTime, 0f, entry.endMileage, entry.endNotes, entry.evalCriteria, entry.missedSignatureNotes, entry.role, timeTrackStore);
                        if(handleSyncFailure(err)) return;
                        SharedPreferences.Editor prefsEditor = prefs.prefs.edit();
                        prefsEditor.putString("timeTrackSyncError", "");
                        prefsEditor.commit();

                        // send break start entry
                        timeTrackId = -1;
                        // The id of this new lunch or break is kept by saveLastTimeTrackId below
                        // under the lunch or break key.
                        timeTrackId = sendEntry(err, entry.eventType, entry.qualifier, timeTrackId, "", "", "", -1, entry.startTime, null, 0f, 0f, "", "", "", entry.role, timeTrackStore);
                    }

                    // send break stop entry
                    if(entry.qualifier.equalsIgnoreCase("END") == true) {
                        // Ending a pause uses the id saved when that pause started.
                        timeTrackId = (entry.eventType.equalsIgnoreCase("LUNCH") == true ? prefs.getTimeTrackIdLunch() : prefs.getTimeTrackIdBreak());
                        timeTrackId = sendEntry(err, entry.eventType, entry.qualifier, timeTrackId, "", "", "", -1, null, entry.endTime, 0f, 0f, "", "", "", entry.role, timeTrackStore);
                        if(handleSyncFailure(err)) return;
                        SharedPreferences.Editor prefsEditor = prefs.prefs.edit();
                        prefsEditor.putString("timeTrackSyncError", "");
                        prefsEditor.commit();

                        // start a new activity, unless the pause ended the day (no activity to resume)
                        timeTrackId = -1;
                        // With an empty activity name timeTrackId stays -1, and
                        // saveLastTimeTrackId then stores -1 as the workday id.
                        if (!entry.activity.equals(""))
                            timeTrackId = sendEntry(err, "ACTIVITY", "START", timeTrackId, entry.activity, entry.notes, entry.storeNumber, entry.activityId, entry.startTime, null, entry.startMileage, 0f, "", "", "", entry.role, timeTrackStore);
                    }

                } else if(entry.eventType.equalsIgnoreCase("SWITCH") == true) {

                    // send the end activity entry //
                    timeTrackId = prefs.getTimeTrackIdWorkday();
                    // A plain switch ends the current activity and starts the next one, two posts
                    // from one queued entry.
                    timeTrackId = sendEntry(err, "ACTIVITY", "END", timeTrackId, "", "", "", -1, null, entry.endTime, 0f, entry.endMileage, entry.endNotes, entry.evalCriteria, entry.missedSignatureNotes, entry.role, timeTrackStore);
                    if(handleSyncFailure(err)) return;
                    SharedPreferences.Editor prefsEditor = prefs.prefs.edit();
                    prefsEditor.putString("timeTrackSyncError", "");
                    prefsEditor.commit();

                    // send the start activity entry
                    timeTrackId = -1;
                    timeTrackId = sendEntry(err, "ACTIVITY", "START", timeTrackId, entry.activity, entry.notes, entry.storeNumber, entry.activityId, entry.startTime, null, entry.startMileage, 0f, "", "", "", entry.role, timeTrackStore);

                } else {                // otherwise its ACTIVITY START or STOP
                    // An ACTIVITY START asks for a new record with -1, while an END refers to the
                    // stored workday id.
                    timeTrackId = (entry.qualifier.equalsIgnoreCase("START") == true ? -1 : prefs.getTimeTrackIdWorkday());
                    timeTrackId = sendEntry(err, entry.eventType, entry.qualifier, timeTrackId, entry.activity, entry.notes, entry.storeNumber, entry.activityId, entry.startTime, entry.endTime, entry.startMileage, entry.endMileage, entry.endNotes, entry.evalCriteria, entry.missedSignatureNotes, entry.role, timeTrackStore);
                }

                // This checks the last post of the branch; earlier posts were checked inside the
                // branch.
                if(handleSyncFailure(err)) return;
                SharedPreferences.Editor prefsEditor = prefs.prefs.edit();
                prefsEditor.putString("timeTrackSyncError", "");
                prefsEditor.commit();
                // Saved before the delete, so if the delete fails the id needed by the next END is
                // already stored.
                saveLastTimeTrackId(entry.eventType, entry.qualifier, timeTrackId);

                // done - delete pending record
                timeTrackStore.deleteByPkId(entry.id);

                numberOfTime4Entries = timeTrackStore.count();

            }

        } catch(Exception ex) {
            // Exceptions, including JSON errors from sendEntry, keep the current entry queued and
            // store the exception message as the sync error.
            scheduleSync(1000 * 60 * 10);			// try again in x mins
            prefs.setTimeTrackSyncError(ex.getMessage());
        }
	}

    /**
     * Posts one event and returns the server's timeTrackId, or -1 on a transport error or a
     * non-success status. storeNumber must not be null, since it is trimmed.
     */
    public long sendEntry(ErrorReporter err, String eventType, String qualifier, long timeTrackId, String activity, String notes, String storeNumber, int activityId, String startTime, String endTime, Float startMileage, Float endMileage, String endNotes, String evalCriteria, String missedSignatureNotes, String role, TimeTrackStore timeTrackStore) throws JSONException {
        ApiClient client = new ApiClient(context);
        WorkdayManager wdm = new WorkdayManager(context);

        // Each placeholder is filled once, e.g. an employee id of 42 with ACTIVITY START and id -1
        // gives "/TimeTrack2/42/Event/ACTIVITY/Qualifier/START?timeTrackId=-1&timeZone=" followed
        // by the offset.
        String url = "/TimeTrack2/{employeeId}/Event/{eventCode}/Qualifier/{qualifier}?timeTrackId={timeTrackId}&timeZone={timeZone}"
                .replaceAll(Pattern.quote("{employeeId}"), String.valueOf(prefs.getFcId()))
                .replaceAll(Pattern.quote("{eventCode}"), eventType)
                .replaceAll(Pattern.quote("{qualifier}"), qualifier)
                .replaceAll(Pattern.quote("{timeTrackId}"), String.valueOf(timeTrackId))
                .replaceAll(Pattern.quote("{timeZone}"), wdm.getTimeZoneOffset());
        // Only an ACTIVITY START with a non-blank store number adds a storeNumber parameter,
        // sanitized by Store2.
        if(storeNumber.trim().equals("") == false && qualifier.equalsIgnoreCase("START") && eventType.equalsIgnoreCase("ACTIVITY")) {
        	// do not add an empty storeNumber as a query string param
        	Store2 store = new Store2();
            url = ActivityHelper.appendTo(url, "&storeNumber=").append(store.sanitizeStoreNumber(storeNumber)).toString();
        }

        JSONObject data = new JSONObject();
        // START bodies carry activity data and END bodies carry closing data; any other qualifier
        // sends only the role.
        if(qualifier.equalsIgnoreCase("START")) {
            // -1 marks no activity id and is left out of the body.
            if(activityId != -1)
                data.put("activityId", activityId);
            data.put("activity", activity);
            data.put("notes", notes);
            data.put("start", startTime);
            // Mileage is left out when null or negative; 0 is sent, so the 0f passed for lunch and
            // break ends appears as 0.
            if(startMileage != null && startMileage >= 0)
                data.put("startMileage", startMileage);
        } else if(qualifier.equalsIgnoreCase("END")) {
            data.put("end", endTime);
            if(endMileage != null && endMileage >= 0)
                data.put("endMileage", endMileage);
            data.put("activityEndNotes", endNotes);
            // evalCriteria holds a JSON array as text and is parsed here; malformed text throws
            // JSONException.
            if(evalCriteria != null && evalCriteria.trim().equals("") == false)
                data.put("evalCriterias", new JSONArray(evalCriteria));
            if(missedSignatureNotes != null && missedSignatureNotes.trim().equals("") == false)
                data.put("missedSignatureNotes", missedSignatureNotes);
        }
        if(role != null && role.trim().equals("") == false)
            data.put("role", role);

        ErrorReporter err2 = client.post(url, data, null, err);
        if(err2.hasError())
        	return -1;

        JSONObject parent = client.parseResponse(err2);
        if(parent.getString("status").equalsIgnoreCase("Success") == false) {
            Date startDate = null;
            Date endDate = null;
            String errorMessage = parent.getString("errorMessage");
            // This exact message ends work: the whole local queue is deleted, the reporter gets
            // the bare message that handleSyncFailure tests for so no retry is scheduled, and a
            // forced clock-out alert is shown.
            if (errorMessage.equals("User is not allowed to work")) {
                String forceLogoutFrom = parent.getString("forceLogoutFrom");
                String forceLogoutTo = parent.getString("forceLogoutTo");
                // The pattern expects offsets like +0000; a date that fails to parse is passed to
                // the alert as null.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
                try {
                    startDate = simpleDateFormat.parse(forceLogoutFrom);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                try {
                    endDate = simpleDateFormat.parse(forceLogoutTo);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                timeTrackStore.deleteAll();
                err2.setMessage(errorMessage);
                NotificationHelper.showForceClockOutAlert(context, prefs.getFcId(),
                        startDate, endDate, true);
            } else {
                // Other server errors are prefixed, so handleSyncFailure stores them as the sync
                // error and schedules a retry.
                err2.setMessage("Server error while saving timesheet entry: " + errorMessage);
            }
            return -1;
        }

        // saved - save last time track id
        return parent.getLong("timeTrackId");
    }
    
    public TimeTrackEntry(Context context)
    {
        this.context = context;
        this.prefs = WhiteGlovePreferences.getInstance(this.context.getApplicationContext());
    }

    /**
     * Maps an event to its preference key: every ACTIVITY and switch id becomes the workday id,
     * while a lunch or break START keeps its own key and its END, which may have started a new
     * activity, updates the workday id.
     */
    void saveLastTimeTrackId(String eventType, String qualifier, long timeTrackId) {
        if(eventType.equalsIgnoreCase("ACTIVITY") == true) {
            SharedPreferences.Editor prefsEditor = prefs.prefs.edit();
            prefsEditor.putLong("timeTrackIdWorkday", timeTrackId);
            prefsEditor.commit();
        } else if(eventType.equalsIgnoreCase("LUNCH") == true) {
            if(qualifier.equalsIgnoreCase("START") == true) {
                SharedPreferences.Editor prefsEditor = prefs.prefs.edit();
                prefsEditor.putLong("timeTrackIdLunch", timeTrackId);
                prefsEditor.commit();
            } else if(qualifier.equalsIgnoreCase("END") == true) {
                SharedPreferences.Editor prefsEditor = prefs.prefs.edit();
                prefsEditor.putLong("timeTrackIdWorkday", timeTrackId);
                prefsEditor.commit();
            }
        } else if(eventType.equalsIgnoreCase("BREAK") == true) {
            if(qualifier.equalsIgnoreCase("START") == true) {
                SharedPreferences.Editor prefsEditor = prefs.prefs.edit();
                prefsEditor.putLong("timeTrackIdBreak", timeTrackId);
                prefsEditor.commit();
            } else if(qualifier.equalsIgnoreCase("END") == true) {
                SharedPreferences.Editor prefsEditor = prefs.prefs.edit();
                prefsEditor.putLong("timeTrackIdWorkday", timeTrackId);
                prefsEditor.commit();
            }
        } else if(eventType.equalsIgnoreCase("SWITCH") == true || eventType.equalsIgnoreCase("BREAK_SWITCH") == true || eventType.equalsIgnoreCase("LUNCH_SWITCH") == true) {
            SharedPreferences.Editor prefsEditor = prefs.prefs.edit();
            prefsEditor.putLong("timeTrackIdWorkday", timeTrackId);
            prefsEditor.commit();
        }
    }

    /**
     * frequency is a delay in milliseconds. Cancelling first and reusing the same intent and
     * request code 0 leave at most one pending one-shot alarm, which wakes the device.
     */
    public void scheduleSync(int frequency) {
        cancelScheduledSync();

        Intent intent = new Intent(context, TimeTrackSyncReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MILLISECOND, frequency);

        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    /**
     * Matches the alarm by the same receiver intent and request code used in scheduleSync.
     */
    public void cancelScheduledSync() {
        Intent intent = new Intent(context, TimeTrackSyncReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

}
