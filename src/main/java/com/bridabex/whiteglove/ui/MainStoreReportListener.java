package com.bridabex.whiteglove.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Clears the stored message and the flag, then opens the store report map with beforeClockIn set to false.
 */
class MainStoreReportListener implements DialogInterface.OnClickListener {
    final Context context;
    final MainActivity activity;

    MainStoreReportListener(MainActivity mainActivity, Context context) {
        this.activity = mainActivity;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.activity.settings.setTimeTrackForceClockOut("");
        this.activity.forceClockOutShown = false;
        Intent intent = new Intent(this.context, StoreReportLocationMapActivity.class);
        intent.putExtra("beforeClockIn", false);
        this.activity.startActivity(intent);
    }
}
