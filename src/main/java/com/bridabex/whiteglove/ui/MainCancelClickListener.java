package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;

/**
 * Clears the stored force-clock-out message and the shown flag, so the dialog can appear again.
 */
class MainCancelClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MainCancelClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.activity.settings.setTimeTrackForceClockOut("");
        this.activity.forceClockOutShown = false;
    }
}
