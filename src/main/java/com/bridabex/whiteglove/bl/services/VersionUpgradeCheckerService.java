/*
 * Background job that asks AppVersion for the latest version and, when the fetch succeeds, stores
 * the outcome on the application object and announces it to the UI through a local broadcast.
 */
package com.bridabex.whiteglove.bl.services;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridabex.whiteglove.WhiteGloveApp;
import com.bridabex.whiteglove.logic.AppVersion;
import com.bridabex.whiteglove.core.ErrorReporter;

public class VersionUpgradeCheckerService extends WakefulIntentService {
    public VersionUpgradeCheckerService() {
        super("VersionUpgradeCheckerService");
    }

    @Override
    protected void handleWork(Intent intent) {
        try {
            AppVersion appVersion = new AppVersion(this);
            ErrorReporter error = new ErrorReporter();
            appVersion.fetchLatestVersion(error);
            // A failed fetch returns before any state change, so no broadcast is sent in that
            // case.
            if (error.hasError()) {
                return;
            }
            if (appVersion.isUpdateAvailable()) {
                ((WhiteGloveApp)getApplicationContext()).setClockedIn(true);
            } else {
                ((WhiteGloveApp)getApplicationContext()).setClockedIn(false);
            }

            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.bridabex.whiteglove.MainActivity.action.SHOW_UPGRADE_VERSION");
            // Every category on an intent must appear in a receiver's filter, so only filters that
            // add CATEGORY_DEFAULT receive this one.
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
        } catch(Exception e) {
        }
    }
}
