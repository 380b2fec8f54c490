/*
 * Logging sink taking a tag and message at debug or error level.
 */
package com.bridabex.locationtracker;

public interface TrackerLogger {
    void logDebug(String tag, String message);

    void logError(String tag, String message);
}
