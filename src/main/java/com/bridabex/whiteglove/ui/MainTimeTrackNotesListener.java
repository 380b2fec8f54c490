package com.bridabex.whiteglove.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Clears the stored message and the flag, then opens the notes screen with beforeClockIn set to false.
 */
class MainTimeTrackNotesListener implements DialogInterface.OnClickListener {
    final Context context;
    final MainActivity activity;

    MainTimeTrackNotesListener(MainActivity mainActivity, Context context) {
        this.activity = mainActivity;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.activity.settings.setTimeTrackForceClockOut("");
        this.activity.forceClockOutShown = false;
        Intent intent = new Intent(this.context, TimeTrackStoreReqNotesActivity.class);
        intent.putExtra("beforeClockIn", false);
        this.activity.startActivity(intent);
    }
}
