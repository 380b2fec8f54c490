/*
 * Dialog button handler that clears the shown-sync-error flag and also overwrites the sync error
 * stored in settings with an empty string.
 */
package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;

class MainActivityDialogResetListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MainActivityDialogResetListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        this.activity.backgroundSyncErrorShown = false;
        this.activity.settings.setJsonCacheSyncError("");
    }
}
