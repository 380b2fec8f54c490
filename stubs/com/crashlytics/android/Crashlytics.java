// STAND-IN: the Crashlytics crash-reporting service (Fabric) is not served and can't be had here.
// This class keeps only the members the app calls; each one writes to the device log through
// android.util.Log instead of reporting anywhere.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public Crashlytics() {
        Log.d(TAG, "crash-reporting kit created (stand-in)");
    }

    public static void setUserIdentifier(String identifier) {
        Log.d(TAG, "user identifier: " + identifier);
    }

    public static void setUserEmail(String email) {
        // Prints the email to the device log, whereas Crashlytics only attaches it to crash
        // reports.
        Log.d(TAG, "user email: " + email);
    }

    /** priority is an android.util.Log priority (3 = DEBUG, 4 = INFO, 5 = WARN, 6 = ERROR). */
    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }

    /** A non-fatal exception: written to the log with its stack trace. */
    public static void logException(Throwable throwable) {
        Log.e(TAG, "non-fatal exception", throwable);
    }
}
