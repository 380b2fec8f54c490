package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;

import com.bridabex.whiteglove.logic.JsonCache;

/**
 * Sets the shared JsonCache.cancelled flag when the offline-data progress dialog is cancelled.
 */
class SettingsCancelLicenseListener implements DialogInterface.OnCancelListener {
    SettingsCancelLicenseListener(SettingsActivity activity) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        JsonCache.cancelled = true;
    }
}
