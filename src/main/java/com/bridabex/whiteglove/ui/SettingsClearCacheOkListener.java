/*
 * OK callback for the clear-cache confirmation: it starts the clear through onDialogConfirmed and
 * then lowers dialogShown so the button can open the dialog again.
 */
package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;

class SettingsClearCacheOkListener implements DialogInterface.OnClickListener {
    final SettingsActivity activity;

    SettingsClearCacheOkListener(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Runs the confirm action before clearing the shown flag.
        this.activity.onDialogConfirmed();
        this.activity.dialogShown = false;
    }
}
