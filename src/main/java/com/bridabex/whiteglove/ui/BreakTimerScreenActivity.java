/*
 * Break screen with a chronometer, titled Lunch Break or Break. On each resume it closes itself
 * unless WorkdayManager reports a paid break; otherwise it clears the last app use timestamp and
 * restarts the chronometer from a base kept in preferences, so the shown time survives leaving and
 * re-entering. Ticking stops on pause, on stop, or when opening the timesheet.
 */
package com.bridabex.whiteglove.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.WhiteGloveApp;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;
import com.bridabex.whiteglove.logic.WorkdayManager;
import com.bridabex.whiteglove.ui.customcontrols.CustomChronometer;

import app.common.ui.util.ActivityHelper;

public class BreakTimerScreenActivity extends BaseActivity {
    CustomChronometer breakChronometer;
    WorkdayManager breakManager;
    WhiteGloveApp app;
    WhiteGlovePreferences breakTracker;

    public void btnOpenTimesheet_onClick(View v) {
        breakChronometer.stopTicking();
        app.setOfflineMode(false);

        Intent i = new Intent(this, WhiteGloveActivity.class);
        // As in the alarm screen, these flags bring back an existing WhiteGloveActivity rather
        // than adding another.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.putExtra("pos", 3);
        startActivity(i);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.break_timer_screen);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        breakManager = new WorkdayManager(this);
        app = (WhiteGloveApp)getApplicationContext();
        breakTracker = WhiteGlovePreferences.getInstance(getApplicationContext());

        String title;
        if (breakManager.isOnLunch()) {
            title = "Lunch Break";
        } else {
            title = "Break";
        }

        actionBar.setTitle(title);
        breakChronometer = (CustomChronometer) findViewById(R.id.breakChrono);
        // Placeholder shown until onResume sets the base and starts ticking.
        breakChronometer.setText("00:00:00");
    }

    @Override
    protected void onPause() {
        super.onPause();
        breakChronometer.stopTicking();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!breakManager.isPaidBreak()) {
            finish();
            // Returning keeps the chronometer from starting on a screen that is already finishing.
            return;
        }

        breakTracker.setLastAppUseTimeStamp(0L);

        // Reading the base from preferences rather than a field lets a recreated activity continue
        // the same count.
        breakChronometer.setBaseMillis(breakTracker.getBreakChronoBase());
        breakChronometer.startTicking();
    }

    @Override
    protected void onStop() {
        super.onStop();
        breakChronometer.stopTicking();
    }

    public void showAppInfo(View v) {
        ActivityHelper.showAppInfo(this);
    }
}
