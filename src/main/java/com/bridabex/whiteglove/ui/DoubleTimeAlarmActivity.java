/*
 * Full-screen alarm that also shows over the lock screen. As soon as it is created it starts a
 * ClockEventTask that sends an END clock event. The event ends the lunch or break for a break
 * alarm, or the workday activity otherwise. Its buttons dismiss the alarm or jump to the
 * timesheet.
 */
package com.bridabex.whiteglove.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.bl.tasks.ClockEventTask;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;

import app.common.ui.util.ActivityHelper;

/**
 * Alarm screen for double time and, with the "type" extra "break", for a break past its log-out
 * limit: the user is clocked out automatically, and ClockEventTask reports the outcome in a
 * dialog over this screen.
 */
public class DoubleTimeAlarmActivity extends AlarmActivity {
    /**
     * Set in onDestroy; public so code holding a reference to this screen can tell it is gone.
     */
    public Boolean destroyed = false;
    public String alarmType = null;

    public void btnDismiss_onClick(View view) {
        finish();
    }

    public void btnOpenTimesheet_onClick(View view) {
        // "pos" 3 selects the timesheet in an existing WhiteGloveActivity.
        Intent intent = new Intent(this, WhiteGloveActivity.class);
        // With CLEAR_TOP and SINGLE_TOP an existing WhiteGloveActivity is reused. Activities above
        // it are removed, and it receives the intent in onNewIntent instead of being created
        // again.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("pos", 3);
        startActivity(intent);
        // The alarm closes so Back does not return to it.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.double_time_alarm);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            alarmType = extras.getString("type");
        }
        // The comparison ignores case, so "BREAK" also counts. A missing or different type means
        // double time.
        String title = (alarmType != null && alarmType.equalsIgnoreCase("break")) ? "Break" : "Double Time";

        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(title);
        ((TextView) findViewById(R.id.txtAlarmWorkingTime)).setText(title);

        // show over the lock screen and turn the screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        WhiteGlovePreferences prefs = WhiteGlovePreferences.getInstance(getApplicationContext());
        if (alarmType != null && alarmType.equalsIgnoreCase("break")) {
            // The activity was closed when the pause began: the pause itself is ended, and no
            // activity resumes after it.
            prefs.setTimeTrackActivity("");
            // getHoursWorkedBreak chooses the kind of pause: "LUNCH" in any case sends END for
            // LUNCH with the lunch track id. Any other value sends END for BREAK with the break
            // track id.
            boolean lunch = prefs.getHoursWorkedBreak().equalsIgnoreCase("LUNCH");
            new ClockEventTask(this, lunch ? "LUNCH" : "BREAK", "END",
                    lunch ? prefs.getTimeTrackIdLunch() : prefs.getTimeTrackIdBreak()).execute();
        } else {
            // For double time, END is sent for ACTIVITY with the workday track id.
            new ClockEventTask(this, "ACTIVITY", "END", prefs.getTimeTrackIdWorkday()).execute();
        }
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy so the flag is already true while the activity is torn down.
        destroyed = true;
        super.onDestroy();
    }

    public void showAppInfo(View view) {
        ActivityHelper.showAppInfo(this);
    }
}
