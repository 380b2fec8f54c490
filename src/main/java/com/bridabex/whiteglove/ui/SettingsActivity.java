/*
 * Settings screen built on MainActivity that reads and writes the shared settings object. onCreate
 * shows the stored values and only then attaches one listener per checkbox; the timer listeners
 * write back and call applySettings to keep the header timer on an enabled mode. Calendar sync
 * runs as a chain: loadCalendars checks permissions and offers accounts, onNameSelected offers
 * that account's calendars. Month caching opens a progress dialog, registers cacheReceiver with
 * the local broadcast manager and starts the service; onCacheStatus then handles each broadcast
 * until an error or completion unregisters the receiver.
 */
package com.bridabex.whiteglove.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.bl.calendar.CalendarModel;
import com.bridabex.whiteglove.bl.calendar.CalendarUtilsKt;
import com.bridabex.whiteglove.bl.services.CacheJsonForMonthService;
import com.bridabex.whiteglove.bl.services.WakefulIntentService;
import com.bridabex.whiteglove.bl.tasks.CacheClearTask;
import com.bridabex.whiteglove.bl.tasks.UpdateCheckTask;

import java.util.List;

/**
 * The user's settings: which header timers the timer box cycles through (the hours summary only
 * while one of them is on), syncing the schedule to a device calendar, clearing the caches,
 * saving the month's restaurant data for offline use, checking for updates, and the links to About
 * and Change password. Opened from the drawer, or from the sign-in screen with "fromLogin".
 */
public class SettingsActivity extends MainActivity {
    /**
     * The three timer options; each is saved by its own check listener, and dependentCheckBox
     * below is usable only while at least one of them is checked.
     */
    CheckBox primaryCheckBox;
    CheckBox secondaryCheckBox;
    CheckBox tertiaryCheckBox;
    CheckBox dependentCheckBox;
    CheckBox calendarSyncCheck;
    TextView calendarLabel;
    /**
     * Raised while the clear-cache confirmation is open so repeated taps show no second dialog;
     * the OK and cancel listeners lower it again.
     */
    Boolean dialogShown = false;
    /** Names this screen as the listener of the month cache's progress (JsonCache.identifier). */
    static final String CACHE_IDENTIFIER = "SettingsActivity";
    /**
     * Created anew on each caching run; it must exist before cacheReceiver is registered because
     * onCacheStatus updates and dismisses it.
     */
    ProgressDialog cacheProgress;
    /**
     * Registered only in btnCacheMonth_onClick and unregistered when a run ends or the screen is
     * destroyed.
     */
    final BroadcastReceiver cacheReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts for the same action but another identifier are ignored; a missing type
            // extra counts as 0, a progress update.
            if (CACHE_IDENTIFIER.equals(intent.getStringExtra("identifier")))
                onCacheStatus(intent.getIntExtra("type", 0), intent.getStringExtra("msg"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Coming from the sign-in screen there is no session yet, so the session checks are skipped.
        skipChecks = getIntent().getBooleanExtra("fromLogin", false);

        setContentView(R.layout.settings);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        primaryCheckBox = (CheckBox) findViewById(R.id.chkTimerActivity);
        secondaryCheckBox = (CheckBox) findViewById(R.id.chkTimerDay);
        tertiaryCheckBox = (CheckBox) findViewById(R.id.chkTimerCountDown);
        dependentCheckBox = (CheckBox) findViewById(R.id.chkTimerSummary);
        calendarSyncCheck = (CheckBox) findViewById(R.id.chkCalendarSync);
        calendarLabel = (TextView) findViewById(R.id.txtCalendarSyncTo);

        primaryCheckBox.setChecked(settings.getTimeSheetTimerActivityEnabled());
        secondaryCheckBox.setChecked(settings.getTimeSheetTimerDayEnabled());
        tertiaryCheckBox.setChecked(settings.getTimeSheetCountDownDayEnabled());
        dependentCheckBox.setChecked(settings.getTimeSheetTimerSummaryEnabled());
        // Same rule the timer listeners apply: the summary box is enabled only while one of the
        // three timer boxes is on, though its checked state is still shown from settings.
        dependentCheckBox.setEnabled(primaryCheckBox.isChecked() || secondaryCheckBox.isChecked() || tertiaryCheckBox.isChecked());

        calendarSyncCheck.setChecked(settings.getCalendarSyncToDeviceEnabled());
        CalendarModel syncTo = settings.getCalendarSyncTo();
        // The label is filled only when sync is on and an account name is stored; otherwise it
        // keeps the layout's text.
        if (calendarSyncCheck.isChecked() && !syncTo.getAccountName().equals(""))
            calendarLabel.setText(String.format("Sync to: %s (%s)", syncTo.getAccountName(), syncTo.getDisplayName()));

        // Listeners go on after the saved state is shown, so showing it saves nothing.
        primaryCheckBox.setOnCheckedChangeListener(new SettingsPrimaryCheckListener(this));
        secondaryCheckBox.setOnCheckedChangeListener(new SettingsSecondaryCheckListener(this));
        tertiaryCheckBox.setOnCheckedChangeListener(new SettingsCountDownCheckListener(this));
        dependentCheckBox.setOnCheckedChangeListener(new SettingsTimerSummaryCheckListener(this));
        calendarSyncCheck.setOnCheckedChangeListener(new SettingsRoundedCheckListener(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow just closes this screen, returning to whatever started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps the header's timer on a mode that is still enabled after the options changed.
     */
    void applySettings(Boolean showFeedback) {
        // mode is the timer the header shows now, and each of 0 to 3 is paired with its enabled
        // flag. E.g. mode 1 with the day timer switched off leaves enabled false, so
        // cycleTimerDisplay is called; a mode outside 0 to 3 also counts as not enabled.
        int mode = settings.getCurrentTimeSheetCountDownType();
        boolean enabled = (mode == 0 && settings.getTimeSheetTimerActivityEnabled())
                || (mode == 1 && settings.getTimeSheetTimerDayEnabled())
                || (mode == 2 && settings.getTimeSheetCountDownDayEnabled())
                || (mode == 3 && settings.getTimeSheetTimerSummaryEnabled());
        if (!enabled)
            cycleTimerDisplay(showFeedback);
    }

    /**
     * Asks for the calendar permissions if needed, then lets the user pick the account whose
     * calendar receives the schedule.
     */
    void loadCalendars() {
        // Both permissions are needed; if either is missing both are requested and the method
        // returns, to run again from onRequestPermissionsResult once both are granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            // 1004 is the request code onRequestPermissionsResult matches to recognise this
            // request.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, 1004);
            return;
        }

        List<String> names = CalendarUtilsKt.getCalendarAccountNames(this);
        if (names.size() == 0) {
            Toast.makeText(this, "No calendars found on this device", Toast.LENGTH_LONG).show();
            // Unticked from inside its own listener, the box calls it no more: the setting is stored here.
            settings.setCalendarSyncToDeviceEnabled(false);
            calendarSyncCheck.setChecked(false);
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Account");
        // The same names list shown in the dialog goes to SettingsSelectDialogListener, so the
        // clicked position lines up with it.
        builder.setItems(names.toArray(new String[0]), new SettingsSelectDialogListener(this, names));
        builder.setOnCancelListener(new SettingsCancelUncheckListener(this));
        builder.show();
    }

    /**
     * Second step of choosing a sync target: lists the chosen account's calendars by display name.
     * labels keeps the order of calendars, so a clicked position indexes the list handed to
     * SyncTargetSelectListener; an account with no calendars gives a dialog with no items.
     */
    void onNameSelected(String accountName) {
        List<CalendarModel> calendars = CalendarUtilsKt.getCalendarsForAccount(this, accountName);
        String[] labels = new String[calendars.size()];
        for (int i = 0; i < labels.length; i++)
            labels[i] = calendars.get(i).getDisplayName();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Calendar");
        builder.setItems(labels, new SyncTargetSelectListener(this, calendars));
        builder.setOnCancelListener(new SettingsCancelListener2(this));
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1004) {
            // grantResults can be empty when the request is interrupted, so the length is checked
            // first; both entries, read then write as requested, must be granted, and any refusal
            // unticks the sync box.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED)
                loadCalendars();
            else
                calendarSyncCheck.setChecked(false);
        } else {
            // Other request codes go to MainActivity's handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void btnClearCache_onClick(View v) {
        // Keeps repeated taps from stacking confirmation dialogs.
        if (dialogShown)
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Clear Cache");
        builder.setMessage("The restaurant data, reports and documents kept on this device will be deleted. Continue?");
        builder.setPositiveButton("OK", new SettingsClearCacheOkListener(this));
        builder.setNegativeButton("Cancel", new SettingsDismissClickListener(this));
        builder.setOnCancelListener(new SettingsClearCacheCancelListener(this));
        dialogShown = true;
        builder.show();
    }

    void onDialogConfirmed() {
        // Called by SettingsClearCacheOkListener once the user confirms; the clearing itself
        // happens in CacheClearTask.
        new CacheClearTask(this, 2, true).execute();
    }

    /**
     * Saves this month's data of the calendar's restaurants (reports, KPI, AUV, attributes,
     * comments, waivers, invoices, leases) for offline use; JsonCache broadcasts its progress here,
     * and cancelling the dialog stops it.
     */
    public void btnCacheMonth_onClick(View v) {
        cacheProgress = new ProgressDialog(this);
        cacheProgress.setTitle("Offline Data");
        cacheProgress.setMessage("Starting...");
        // SettingsCancelLicenseListener handles a cancel of the progress dialog, which the class
        // description says stops the run.
        cacheProgress.setOnCancelListener(new SettingsCancelLicenseListener(this));
        cacheProgress.show();
        // The default category is added so broadcasts carrying it still match this filter.
        IntentFilter filter = new IntentFilter("com.bridabex.whiteglove.SettingsActivity.action.CACHE_JSON_MONTH");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered before the service starts so no early progress broadcast is missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(cacheReceiver, filter);
        Intent intent = new Intent(getApplicationContext(), CacheJsonForMonthService.class);
        // cacheReceiver accepts only broadcasts whose identifier equals this value.
        intent.putExtra("identifier", CACHE_IDENTIFIER);
        // The application context ties the started work to the app rather than to this activity.
        WakefulIntentService.startWakefulService(getApplicationContext(), intent);
    }

    /** Type 0 is progress, 1 an error and 2 done. */
    void onCacheStatus(int type, String message) {
        // Progress only changes the message; the receiver stays registered for further updates.
        if (type == 0) {
            cacheProgress.setMessage(message);
            return;
        }
        // Any type other than 0 ends the run, so the receiver is removed before the dialog is
        // touched and no later broadcast reaches it.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cacheReceiver);
        // isShowing covers a dialog the user has already cancelled.
        if (cacheProgress.isShowing())
            cacheProgress.dismiss();
        // Type 1 shows the message in an alert; every other non-zero type, 2 included, counts as
        // success.
        if (type == 1)
            new AlertDialog.Builder(this).setTitle("Offline Data").setMessage(message).setPositiveButton("OK", null).show();
        else
            Toast.makeText(this, "This month's restaurant data is saved for offline use.", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        // Unregisters so a run still going when the screen closes stops calling back into it.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cacheReceiver);
        super.onDestroy();
    }

    public void btnCheckUpdates_onClick(View v) {
        new UpdateCheckTask(this).execute();
    }

    public void btnChangePassword_onClick(View v) {
        startActivity(new Intent(this, ChangePasswordActivity.class));
    }

    public void btnAbout_onClick(View v) {
        startActivity(new Intent(this, AboutActivity.class));
    }
}
