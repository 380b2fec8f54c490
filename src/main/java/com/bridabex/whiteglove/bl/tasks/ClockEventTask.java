/*
 * Records one clock event (start or end, lunch, break or an activity switch) as a row in the local
 * time-track store on a background thread, then updates the screen that launched it. The
 * constructor reads the preferences and builds the helpers and a progress dialog; onPreExecute
 * shows the dialog, doInBackground inserts a TimeTrackEntry filled from the saved preferences, and
 * onPostExecute closes the dialog and reacts according to the calling activity's type. From the
 * double-time alarm screen it either reports the failure or ends the workday and shows a notice.
 * From a WhiteGloveActivity it updates the timesheet fragment. When no error was recorded and the
 * screen is still alive, every branch schedules a sync. The activity is held through a weak
 * reference so that a closed screen can be collected.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.bridabex.whiteglove.WhiteGloveApp;
import com.bridabex.whiteglove.logic.TimeTrackEntry;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;
import com.bridabex.whiteglove.logic.WorkdayManager;
import com.bridabex.whiteglove.bl.calendar.MediaHelper;
import com.bridabex.whiteglove.core.ErrorReporter;
import com.bridabex.whiteglove.database.TimeTrackStore;
import com.bridabex.whiteglove.ui.DoubleTimeAlarmActivity;
import com.bridabex.whiteglove.ui.MainActivity;
import com.bridabex.whiteglove.ui.TimeSheetsFragment;
import com.bridabex.whiteglove.ui.WhiteGloveActivity;

import java.lang.ref.WeakReference;

public class ClockEventTask extends AsyncTask<Void, Void, Long> {
    String action;
    MediaHelper alarmScheduler;
    WeakReference<Activity> activityRef;
    ErrorReporter errorReporter = new ErrorReporter();
    String eventType;
    TimeTrackEntry notifier;
    ProgressDialog progressDialog;
    /**
     * Public and true by default, but the constructor reads it before any caller can change it, so
     * the dialog is always built; clearing it afterwards still stops the dialog from showing and
     * skips the timesheet fragment updates in onPostExecute.
     */
    public Boolean showProgress = true;
    /**
     * Event time written into the row as given; the two UTC columns come from WorkdayManager
     * instead.
     */
    long timestamp;
    WorkdayManager timeCalculator;
    WhiteGlovePreferences userSettings;

    /**
     * The context must be an Activity, because it is cast. It must also still be alive, because
     * the constructor reads the weak reference at once to load preferences and build the helpers.
     */
    public ClockEventTask(Context activity, String eventType, String action, long timestamp) {
        this.activityRef = new WeakReference<>((Activity) activity);
        this.eventType = eventType;
        this.action = action;
        this.timestamp = timestamp;
        this.userSettings = WhiteGlovePreferences.getInstance(this.activityRef.get().getApplicationContext());
        this.alarmScheduler = new MediaHelper(this.activityRef.get());
        this.notifier = new TimeTrackEntry(this.activityRef.get());
        this.timeCalculator = new WorkdayManager(this.activityRef.get());
        if (this.showProgress.booleanValue()) {
            this.progressDialog = new ProgressDialog(this.activityRef.get());
            this.progressDialog.setTitle("");
            // All three switch kinds share one generic message; otherwise action and type are
            // spelled out, so action START with type LUNCH gives "Registering START LUNCH for"
            // followed by the first and last name.
            if (this.eventType.equalsIgnoreCase("SWITCH") || this.eventType.equalsIgnoreCase("BREAK_SWITCH") || this.eventType.equalsIgnoreCase("LUNCH_SWITCH")) {
                this.progressDialog.setMessage(new StringBuilder("Registering ACTIVITY CHANGE for ").append(this.userSettings.getFcFirstName()).append(" ").append(this.userSettings.getFcLastName()).append("...").toString());
            } else {
                this.progressDialog.setMessage(new StringBuilder("Registering ").append(this.action).append(" ").append(this.eventType).append(" for ").append(this.userSettings.getFcFirstName()).append(" ").append(this.userSettings.getFcLastName()).append("...").toString());
            }
            // Not cancellable, so the dialog stays up while the insert runs and only onPostExecute
            // closes it.
            this.progressDialog.setCancelable(false);
        }
    }

    @Override
    protected void onPreExecute() {
        if (this.showProgress.booleanValue()) {
            this.progressDialog.show();
        }
    }

    @Override
    protected Long doInBackground(Void... voids) {
        // Returns -1 without writing anything if the screen is already gone.
        if (this.activityRef.get() == null) {
            return -1L;
        }
        try {
            TimeTrackStore timeTrackStore = new TimeTrackStore(this.activityRef.get());
            timeTrackStore.open();
            // Activity, notes, store number, mileage, end notes, special criteria, the
            // missing-signature value and role all come from the saved preferences, so they must
            // be set before the task runs; -1 is passed as the id.
            timeTrackStore.insert(new TimeTrackEntry(-1L, this.timestamp, this.eventType, this.action, this.userSettings.getTimeTrackActivityId(), this.userSettings.getTimeTrackActivity(), this.userSettings.getTimeTrackNotes(), this.userSettings.getTimeTrackStoreNumber(), this.timeCalculator.getUtcTimestamp(), this.timeCalculator.getUtcTimestamp(), this.userSettings.getTimeTrackStartMileage(), this.userSettings.getTimeTrackEndMileage(), this.userSettings.getTimeTrackEndNotes(), this.userSettings.getTimeTrackSpecialCriteria(), this.userSettings.getTimeTrackMissingSig(), this.userSettings.getSessionRole()));
            return 1L;
        } catch (Exception e) {
            this.errorReporter.setError(e, "client", -1);
            // Success and failure both return 1 and onPostExecute never reads the result; the
            // outcome is carried by errorReporter, which the catch fills as a client error with
            // code -1.
            return 1L;
        }
    }

    @Override
    protected void onPostExecute(final Long out) {
        Activity callingActivity = this.activityRef.get();
        // Only DoubleTimeAlarmActivity and MainActivity report a destroyed flag here; any other
        // activity counts as alive whenever the reference is not null.
        Boolean destroyed = false;
        if (callingActivity != null && (callingActivity instanceof DoubleTimeAlarmActivity)) {
            destroyed = ((DoubleTimeAlarmActivity) callingActivity).destroyed;
        } else if (callingActivity != null && (callingActivity instanceof MainActivity)) {
            destroyed = ((MainActivity) callingActivity).destroyed;
        }
        // With no usable screen only the progress dialog is closed, any dismiss exception is
        // swallowed, and no sync is scheduled.
        if (callingActivity == null || destroyed.booleanValue()) {
            if (this.showProgress.booleanValue()) {
                try {
                    if (this.progressDialog.isShowing()) {
                        this.progressDialog.dismiss();
                    }
                } catch (Exception e) {
                }
            }
        } else {
            if (this.showProgress.booleanValue()) {
                try {
                    if (this.progressDialog.isShowing()) {
                        this.progressDialog.dismiss();
                    }
                } catch (Exception e2) {
                }
            }
            // On failure the alarm screen gets its own dialog, a WhiteGloveActivity gets the
            // reporter's dialog, and any other screen gets nothing.
            if (this.errorReporter.hasError()) {
                if (callingActivity instanceof DoubleTimeAlarmActivity) {
                    AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(callingActivity);
                    String alarmType = ((DoubleTimeAlarmActivity) callingActivity).alarmType;
                    // An alarmType of "break" in any case selects the break wording with the
                    // configured minutes; anything else, including null, is the double-time case.
                    Boolean isBreakAlarm = alarmType != null && alarmType.equalsIgnoreCase("break");
                    String mesg = "Double time not allowed.\nAttempt to clock out automatically failed. Please open Timesheet and clock out manually.";
                    String title = "Double Time";
                    if (isBreakAlarm.booleanValue()) {
                        mesg = new StringBuilder("You have been on break for more than ").append(this.userSettings.getBreakLogOutTimeMinutes()).append(" min.\nAttempt to clock out automatically failed. Please open Timesheet and clock out manually.").toString();
                        title = "Break";
                    }
                    dlgBuilder.setMessage(mesg).setTitle(title).setPositiveButton("OK", new DismissDialogListener2(this));
                    dlgBuilder.show();
                    // In the error case the sound plays only for double time with the audible
                    // alert enabled, never for a break.
                    if (!isBreakAlarm.booleanValue() && this.userSettings.getDoubleTimeAudibleAlert()) {
                        this.alarmScheduler.playSound(callingActivity, this.alarmScheduler.getDefaultRingtoneUri());
                    }
                } else if (callingActivity instanceof WhiteGloveActivity) {
                    // For ACTIVITY and SWITCH events the fragment's activity state is reset before
                    // the error dialog appears.
                    if (this.eventType.equalsIgnoreCase("ACTIVITY") || this.eventType.equalsIgnoreCase("SWITCH")) {
                        TimeSheetsFragment frag = ((WhiteGloveActivity) callingActivity).timesheetFragment;
                        if (frag != null) {
                            frag.resetActivityState();
                        }
                    }
                    this.errorReporter.showDialog(callingActivity);
                }
            } else if (callingActivity instanceof DoubleTimeAlarmActivity) {
                String endTime;
                String mesg2;
                String title2;
                String alarmType2 = ((DoubleTimeAlarmActivity) callingActivity).alarmType;
                // A break clock-out ends the workday with the stored elapsed time; a double-time
                // one computes it as now minus the chrono base, so a base set 8 hours ago gives
                // formatDuration(28800000).
                if (alarmType2 != null && alarmType2.equalsIgnoreCase("break")) {
                    mesg2 = new StringBuilder("You have been on break for more than ").append(this.userSettings.getBreakLogOutTimeMinutes()).append(" min.\nYou have been clocked out.").toString();
                    endTime = this.userSettings.getHoursWorkedElapsedTime();
                    title2 = "Break";
                } else {
                    endTime = this.timeCalculator.formatDuration(System.currentTimeMillis() - this.userSettings.getHoursWorkedChronoBase());
                    mesg2 = "Double time not allowed.\nYou have been clocked out.";
                    title2 = "Double Time";
                }
                // The workday is ended and a sync scheduled before the notice is shown; unlike the
                // error branch, the sound here plays for both alarm kinds when the audible alert
                // is on.
                this.timeCalculator.endWorkday(endTime);
                this.notifier.scheduleSync(5);
                AlertDialog.Builder dlgBuilder2 = new AlertDialog.Builder(callingActivity);
                dlgBuilder2.setMessage(mesg2).setTitle(title2).setPositiveButton("OK", new DismissAlertListener(this));
                dlgBuilder2.show();
                if (this.userSettings.getDoubleTimeAudibleAlert()) {
                    this.alarmScheduler.playSound(callingActivity, this.alarmScheduler.getDefaultRingtoneUri());
                }
            } else if (callingActivity instanceof WhiteGloveActivity) {
                // After a successful event the pending store-distance values and the app's primary
                // account and current location are cleared before the timesheet is updated.
                this.userSettings.setStoreDistanceContinue("");
                this.userSettings.setStoreDistanceContinueDist("");
                ((WhiteGloveApp) callingActivity.getApplication()).setPrimaryAccount(null);
                ((WhiteGloveApp) callingActivity.getApplication()).setCurrentLocation(null);
                if (this.showProgress.booleanValue()) {
                    WhiteGloveActivity myActivity = (WhiteGloveActivity) callingActivity;
                    if (myActivity.timesheetFragment != null) {
                        // ACTIVITY with START or END, LUNCH, BREAK, SWITCH and the break or lunch
                        // switches each map to one fragment call; an ACTIVITY with any other
                        // action, or any other type, changes nothing.
                        if (this.eventType.equalsIgnoreCase("ACTIVITY")) {
                            if (this.action.equalsIgnoreCase("START")) {
                                myActivity.timesheetFragment.startWork();
                            } else if (this.action.equalsIgnoreCase("END")) {
                                myActivity.timesheetFragment.endWork();
                            }
                        } else if (this.eventType.equalsIgnoreCase("LUNCH")) {
                            myActivity.timesheetFragment.toggleLunch();
                        } else if (this.eventType.equalsIgnoreCase("BREAK")) {
                            myActivity.timesheetFragment.toggleBreak();
                        } else if (this.eventType.equalsIgnoreCase("SWITCH")) {
                            myActivity.timesheetFragment.onActivityChanged();
                        } else if (this.eventType.equalsIgnoreCase("BREAK_SWITCH") || this.eventType.equalsIgnoreCase("LUNCH_SWITCH")) {
                            myActivity.timesheetFragment.switchActivity();
                        }
                    }
                }
                this.notifier.scheduleSync(5);
            } else {
                // Any other screen only gets the sync.
                this.notifier.scheduleSync(5);
            }
        }
    }
}
