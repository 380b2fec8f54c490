/*
 * Dialog button handler that only sets the settings activity's dialogShown flag back to false,
 * whichever button was pressed.
 */
package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;

class SettingsDismissClickListener implements DialogInterface.OnClickListener {
    final SettingsActivity activity;

    SettingsDismissClickListener(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        this.activity.dialogShown = false;
    }
}
