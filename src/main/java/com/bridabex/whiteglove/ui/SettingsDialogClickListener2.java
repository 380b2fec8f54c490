package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;

class SettingsDialogClickListener2 implements DialogInterface.OnClickListener {
    final SettingsActivity activity;

    SettingsDialogClickListener2(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Runs the confirm action before clearing the shown flag.
        this.activity.onDialogConfirmed();
        this.activity.dialogShown = false;
    }
}
