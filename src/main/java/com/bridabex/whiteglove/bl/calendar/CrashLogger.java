/*
 * Sends tagged log messages to Crashlytics at debug or info priority, and also records a throwable
 * when one is given. A single shared instance is used, and the static helpers fill in a null
 * throwable before calling the matching instance method.
 */
package com.bridabex.whiteglove.bl.calendar;

import com.crashlytics.android.Crashlytics;

public final class CrashLogger {
    public static final CrashLogger INSTANCE = new CrashLogger();

    private CrashLogger() {
    }

    /**
     * When bit 4 of mask is set, the throwable argument is discarded and replaced with null, so
     * only the message is logged.
     */
    public static void logDebug$default(CrashLogger crashLogger, String tag, String message, Throwable throwable, int mask) {
        if ((mask & 4) != 0) {
            throwable = (Throwable) null;
        }
        crashLogger.logDebug(tag, message, throwable);
    }

    /**
     * Priority 3 matches Android's Log.DEBUG level. The message is logged either way, and
     * logException runs only for a non-null throwable.
     */
    public final void logDebug(String tag, String message, Throwable throwable) {
        if (throwable == null) {
            Crashlytics.log(3, tag, message);
        } else {
            Crashlytics.log(3, tag, message);
            Crashlytics.logException(throwable);
        }
    }

    public static void logInfo$default(CrashLogger crashLogger, String tag, String message, Throwable throwable, int mask) {
        if ((mask & 4) != 0) {
            throwable = (Throwable) null;
        }
        crashLogger.logInfo(tag, message, throwable);
    }

    /**
     * Priority 4 matches Android's Log.INFO level.
     */
    public final void logInfo(String tag, String message, Throwable throwable) {
        if (throwable == null) {
            Crashlytics.log(4, tag, message);
        } else {
            Crashlytics.log(4, tag, message);
            Crashlytics.logException(throwable);
        }
    }
}
