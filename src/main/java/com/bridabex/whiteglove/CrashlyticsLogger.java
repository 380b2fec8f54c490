/*
 * Sends tracker log messages to Crashlytics, errors at priority 6 (android.util.Log ERROR) and
 * debug messages at priority 4 (INFO).
 */
package com.bridabex.whiteglove;

import com.crashlytics.android.Crashlytics;
import com.bridabex.locationtracker.TrackerLogger;

class CrashlyticsLogger implements TrackerLogger {

    CrashlyticsLogger(WhiteGloveApp application) {
    }

    @Override
    public void logError(String tag, String msg) {
        Crashlytics.log(6, tag, msg);
    }

    @Override
    public void logDebug(String tag, String msg) {
        Crashlytics.log(4, tag, msg);
    }
}
