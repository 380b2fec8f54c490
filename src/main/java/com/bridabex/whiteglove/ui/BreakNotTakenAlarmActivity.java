/*
 * Alarm screen shown when no break has been taken for a set time: it wakes and unlocks the
 * display, plays the default ringtone, states the elapsed hours and records that the warning
 * fired. The sound stops on pause, on Dismiss or before opening the timesheet, and as an
 * AlarmActivity it is closed by any newer alarm screen.
 */
package com.bridabex.whiteglove.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.WhiteGloveApp;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;
import com.bridabex.whiteglove.logic.WorkdayManager;
import com.bridabex.whiteglove.bl.calendar.MediaHelper;

import app.common.ui.util.ActivityHelper;

public class BreakNotTakenAlarmActivity extends AlarmActivity {
    WhiteGlovePreferences breakTracker;
    MediaHelper breakTimer;

    public BreakNotTakenAlarmActivity() {
        Boolean.valueOf(false);
    }

    /**
     * Shared by both buttons and onPause, so the ringtone stops whenever the screen leaves the
     * foreground.
     */
    public void releaseBreakTimer() {
        this.breakTimer.stopSound();
    }

    public void btnDismiss_onClick(View v) {
        releaseBreakTimer();
        finish();
    }

    public void btnOpenTimesheet_onClick(View v) {
        releaseBreakTimer();

        ((WhiteGloveApp) getApplicationContext()).setOfflineMode(false);

        Intent i = new Intent(this, WhiteGloveActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing WhiteGloveActivity, removing screens above
        // it and handing it this intent with its pos extra, instead of stacking a new copy.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.putExtra("pos",3);
        startActivity(i);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.break_not_taken_alarm);
        breakTracker = WhiteGlovePreferences.getInstance(getApplicationContext());
        new WorkdayManager(this);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);

        Double breakNotTakenMinutes = Double.valueOf((double) breakTracker.getBreakWarnNotTakenMinutes());
        // Minutes become hours shown to one decimal: 150 minutes gives 2.5, and 100 gives 1.7.
        Double breakNotTakenHours = breakNotTakenMinutes / 60.0;

        String minutesWarning = "You have not taken a break for " + String.format("%.1f", breakNotTakenHours) +
                " hours. If this is correct, simply Dismiss the alarm. If it is not, please open Timesheet to take a Break.";

        TextView hoursText = findViewById(R.id.txtAlarmWorkingTime);
        hoursText.setText(minutesWarning);

        final Window win = getWindow();
        // Each flag is passed as both value and mask, so exactly these four are switched on and
        // other window flags stay as they were.
        win.setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        this.breakTimer = new MediaHelper(this);

        Uri uri = this.breakTimer.getDefaultRingtoneUri();

        this.breakTimer.playSound(this, uri);
        // Stored through the preferences object once the ringtone has been started.
        breakTracker.setBreakWarnNotTakenMinutesFired(true);
    }

    @Override
    protected void onDestroy() {
        Boolean.valueOf(true);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        releaseBreakTimer();
        super.onPause();
    }

    public void showAppInfo(View v) {
        ActivityHelper.showAppInfo(this);
    }
}
