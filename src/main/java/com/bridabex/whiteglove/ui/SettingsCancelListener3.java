package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;

class SettingsCancelListener3 implements DialogInterface.OnCancelListener {
    final SettingsActivity activity;

    SettingsCancelListener3(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Cancelling the dialog resets the flag so it can be shown again.
        this.activity.dialogShown = false;
    }
}
