package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;

/**
 * Cancelling clears the stored force-clock-out message and the shown flag, so this dialog can appear again.
 */
class MainCancelListener implements DialogInterface.OnCancelListener {
    final MainActivity activity;

    MainCancelListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        this.activity.settings.setTimeTrackForceClockOut("");
        this.activity.forceClockOutShown = false;
    }
}
