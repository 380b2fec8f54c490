/*
 * When the dialog is cancelled instead of answered, unchecks the activity's calendar-sync checkbox
 * so it does not stay checked.
 */
package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;

class SettingsCancelListener2 implements DialogInterface.OnCancelListener {
    final SettingsActivity activity;

    SettingsCancelListener2(SettingsActivity activity) {
        this.activity = activity;
    }

    public void onCancel(DialogInterface dialog) {
        activity.calendarSyncCheck.setChecked(false);
    }
}
