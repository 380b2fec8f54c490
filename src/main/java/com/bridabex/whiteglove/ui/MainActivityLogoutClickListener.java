/*
 * Dialog button handler that stores an empty time-track sync error in MainActivity's settings and
 * then clears timesheetErrorShown.
 */
package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;

class MainActivityLogoutClickListener implements DialogInterface.OnClickListener {
    final MainActivity mainActivity;

    MainActivityLogoutClickListener(final MainActivity activity) {
        this.mainActivity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        this.mainActivity.settings.setTimeTrackSyncError("");
        this.mainActivity.timesheetErrorShown = false;
    }
}
