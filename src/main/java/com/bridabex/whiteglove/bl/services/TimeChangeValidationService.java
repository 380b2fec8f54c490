/*
 * Tracks how far the device clock is from the server clock and reports large jumps to the API.
 * Each run first retries stored unreported changes, then fetches the server time, works out the
 * new device-minus-server difference and compares it with the stored one, posting a record when it
 * changed enough. A failed post is saved for the next run, and the new difference is stored as the
 * next baseline.
 */
package com.bridabex.whiteglove.bl.services;

import android.content.Intent;

import com.bridabex.whiteglove.logic.DeviceClockInfo;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;
import com.bridabex.whiteglove.core.ApiClient;
import com.bridabex.whiteglove.core.ErrorReporter;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeChangeValidationService extends WakefulIntentService {

    private static final String SERVICE_NAME = "TimeChangeValidationService";
    private ApiClient client;
    /**
     * Server times are parsed with a numeric zone offset, and device and server dates are
     * formatted the same way for reports.
     */
    private final SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
    private WhiteGlovePreferences preferences;

    public TimeChangeValidationService() {
        super(SERVICE_NAME);
        serverDateFormat.setTimeZone(TimeZone.getDefault());
    }

    /**
     * Returns the server's current time as text, or null when the request fails.
     */
    private String fetchServerTime() throws JSONException, IOException {
        ErrorReporter errorReporter = new ErrorReporter();
        client.get("/ServerTime", (Map) null, errorReporter);
        if (errorReporter.hasError())
            return null;
        JSONObject jsonObject = new JSONObject(errorReporter.label);
        return jsonObject.getString("currentServerTime");
    }

    /**
     * Posts stored changes oldest first, one per call. The shortened list is saved only after a
     * success, so on a failure the remaining entries, the failed one included, stay stored for a
     * later run.
     */
    private void syncPendingChanges() throws JSONException, IOException {
        List<DeviceClockInfo> unreportedTimeChanges = preferences.getUnreportedTimeChanges();
        if (unreportedTimeChanges.size() > 0) {
            DeviceClockInfo deviceClockInfo = unreportedTimeChanges.get(0);
            unreportedTimeChanges.remove(0);
            if (validateTimeChange(deviceClockInfo)) {
                preferences.setUnreportedTimeChanges(unreportedTimeChanges);
                syncPendingChanges();
            }
        }
    }

    @Override
    protected void handleWork(Intent intent) {
        client = new ApiClient(this);
        preferences = WhiteGlovePreferences.getInstance(this);
        try {
            syncPendingChanges();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            String serverDateString = fetchServerTime();
            if (serverDateString != null) {
                Date serverDate = serverDateFormat.parse(serverDateString);
                Date deviceDate = new Date();
                // Milliseconds the device is ahead of the server; negative when it is behind.
                Long delta = deviceDate.getTime() - serverDate.getTime();
                Long storedDelta = preferences.getServerToDeviceTimeDifference();
                // With no stored value nothing is compared, and this difference only becomes the
                // baseline.
                if (storedDelta != null) {
                    int fcId = preferences.getFcId();
                    // Without a consultant id the method returns before saving the new difference.
                    if (fcId == -1)
                        return;
                    long deltaSeconds = (delta - storedDelta) / 1000;
                    // Reports when the difference moved by more than 10 minutes, or crossed the
                    // 10-minute mark in either direction. Example: stored 500 s and new 650 s move
                    // only 150 s, but cross 600 s, so the change is reported.
                    if (Math.abs(deltaSeconds) > 60 * 10 || (Math.abs(delta) / 1000 > 60 * 10 && Math.abs(storedDelta) / 1000 <= 60 * 10) || (Math.abs(delta) / 1000 <= 60 * 10 && Math.abs(storedDelta) / 1000 > 60 * 10)) {
                        // The offset is sent in whole seconds.
                        DeviceClockInfo deviceClockInfo = new DeviceClockInfo(fcId, delta / 1000, serverDateFormat.format(deviceDate), serverDateFormat.format(serverDate));
                        boolean validated = validateTimeChange(deviceClockInfo);
                        if (!validated) {
                            List<DeviceClockInfo> deviceClockInfos = preferences.getUnreportedTimeChanges();
                            deviceClockInfos.add(deviceClockInfo);
                            preferences.setUnreportedTimeChanges(deviceClockInfos);
                        }
                    }
                }
                // Saved whether or not a change was reported.
                preferences.setServerToDeviceTimeDifference(delta);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * True when the POST reported no error.
     */
    private boolean validateTimeChange(DeviceClockInfo deviceClockInfo) throws JSONException {
        ErrorReporter errorReporter = new ErrorReporter();
        client.post("/whiteglove/timedetection", deviceClockInfo.toJson(), null, errorReporter);
        return !errorReporter.hasError();
    }
}
