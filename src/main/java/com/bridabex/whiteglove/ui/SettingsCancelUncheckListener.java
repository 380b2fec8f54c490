/*
 * When the dialog is cancelled, unticks the activity's calendarSyncCheck box.
 */
package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;

class SettingsCancelUncheckListener implements DialogInterface.OnCancelListener {
    final SettingsActivity haHeader;

    SettingsCancelUncheckListener(SettingsActivity activity) {
        this.haHeader = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.haHeader.calendarSyncCheck.setChecked(false);
    }
}
