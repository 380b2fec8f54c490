/*
 * Full-screen alert shown over the lock screen when an overtime, double-time or break alarm fires;
 * the kind comes from the intent extra "type". onCreate picks the title and message, records fired
 * flags in WhiteGlovePreferences, and plays the default ringtone for overtime or double time when
 * their audible setting is on. Dismiss, Open Timesheet and onPause all call silenceAndSnooze. It
 * stops the sound and, for types other than double time and break, schedules the next recurring
 * overtime alarm through WorkdayManager.
 */
package com.bridabex.whiteglove.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.WhiteGloveApp;
import com.bridabex.whiteglove.bl.calendar.MediaHelper;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;
import com.bridabex.whiteglove.logic.WorkdayManager;
import app.common.ui.util.ActivityHelper;

public class OverTimeAlarmActivity extends AlarmActivity {
    WhiteGlovePreferences settings;
	WorkdayManager alarmScheduler;
	MediaHelper timeKeeper;
	Boolean firstFire = false;
    String alarmType = null;
	
	public void silenceAndSnooze() {
		timeKeeper.stopSound();
        // Double-time and break alerts stop their sound but are not snoozed.
        if (alarmType != null && (alarmType.equalsIgnoreCase("doubletime") || alarmType.equalsIgnoreCase("break"))) {
            return;
        }
		if (settings.getRecurringAlarmEnabled()) {
			// Clears the overtime fired flag that onCreate set, before scheduling the next alarm.
			settings.setOverTimeWarnMinutesFired(false);
			// Converts minutes to milliseconds: 15 gives 15*60*1000 = 900000; a frequency of zero
			// schedules nothing.
			int offset = settings.getRecurringAlarmFrequencyMinutes() * 60 * 1000;
			if (offset > 0)
				alarmScheduler.scheduleOverTimeAlarm(offset);
		}
	}

	public void btnDismiss_onClick(View view) {
		silenceAndSnooze();
		// finish() leads to onPause, which calls silenceAndSnooze a second time.
		finish();
	}
	
	public void btnOpenTimesheet_onClick(View view) {
		silenceAndSnooze();
        ((WhiteGloveApp) getApplicationContext()).setOfflineMode(false);
		Intent intent = new Intent(this, WhiteGloveActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// 3 matches the Timesheet row's list position in the navigation drawer; CLEAR_TOP with
		// SINGLE_TOP returns to an existing instance instead of stacking a new one.
		intent.putExtra("pos", 3);
		startActivity(intent);
		finish();
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.overtime_time_alarm);

        ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);

        settings = WhiteGlovePreferences.getInstance(getApplicationContext());
        alarmScheduler = new WorkdayManager(this);

        // With no extras, alarmType stays null and the overtime branch below applies.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            alarmType = extras.getString("type");
        }

        String title = "Overtime alert";
        String message = "Please open Timesheet if you want to clock out, or simply Dismiss.";
        if (alarmType != null && alarmType.equalsIgnoreCase("doubletime")) {
			// Double time cancels any pending overtime alarm and sets its own flag, leaving the
			// overtime flag as it was.
			alarmScheduler.cancelOverTimeAlarm();
            settings.setDoubleTimeWarnMinutesFired(true);
            title = "Double time alert";
        } else if (alarmType != null && alarmType.equalsIgnoreCase("break")) {
            title = alarmScheduler.isOnLunch() ? "Lunch Break alert" : "Break Alert";
            // Example: on lunch with a 30-minute warn time the message reads "You have been on
            // Lunch Break for more than 30 min. Please open Timesheet...".
            message = ActivityHelper.newBuilder("You have been on ")
                    .append(alarmScheduler.isOnLunch() ? "Lunch Break" : "Break").append(" for more than ")
                    .append(alarmScheduler.isOnLunch() ? settings.getLunchWarnTimeMinutes() : settings.getBreakWarnTimeMinutes())
                    .append(" min. Please open Timesheet if you want to resume work, or simply Dismiss.")
                    .toString();
        } else {
            // Null, "overtime" and any unrecognised type all end up here.
            settings.setOverTimeWarnMinutesFired(true);
        }
        actionBar.setTitle(title);
        TextView textView = (TextView) findViewById(R.id.txtAlarmWorkingTime);
        textView.setText(message);

        // show over the lock screen and turn the screen on
        getWindow().setFlags(
        		WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
        		WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
        		WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | 
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
        		WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
        		WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        timeKeeper = new MediaHelper(this);
        // This match is exact, so only the lowercase type strings play a sound, and break alerts
        // never do.
        if (alarmType != null && alarmType.equals("overtime") && settings.getOverTimeAudibleAlert()) {
            timeKeeper.playSound(this, timeKeeper.getDefaultRingtoneUri());
        } else if (alarmType != null && alarmType.equals("doubletime") && settings.getDoubleTimeAudibleAlert()) {
            timeKeeper.playSound(this, timeKeeper.getDefaultRingtoneUri());
        }
    }

	@Override
	protected void onDestroy() {
		firstFire = true;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Leaving the screen by any route stops the ringtone and applies the snooze.
		silenceAndSnooze();
		super.onPause();
	}

    public void showAppInfo(View view) {
        ActivityHelper.showAppInfo(this);
    }
}
