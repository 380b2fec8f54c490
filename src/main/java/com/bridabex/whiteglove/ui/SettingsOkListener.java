/*
 * Forwards a dialog click to SettingsActivity.onDialogConfirmed, ignoring which dialog and button
 * produced it.
 */
package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;

class SettingsOkListener implements DialogInterface.OnClickListener {
    final SettingsActivity activity;

    SettingsOkListener(SettingsActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int id) {
        activity.onDialogConfirmed();
    }
}
