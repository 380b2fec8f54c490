/*
 * Cancel callback for the clear-cache confirmation: it only lowers SettingsActivity.dialogShown so
 * btnClearCache_onClick can show the dialog again, and starts no clearing.
 */
package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;

class SettingsClearCacheCancelListener implements DialogInterface.OnCancelListener {
    final SettingsActivity activity;

    SettingsClearCacheCancelListener(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Cancelling the dialog resets the flag so it can be shown again.
        this.activity.dialogShown = false;
    }
}
