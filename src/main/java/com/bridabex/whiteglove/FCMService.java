/*
 * Reacts to Firebase data messages according to their "type" value. AreYouAlive posts to the
 * user's Online endpoint, and FCSettingsChanged re-validates the stored email and password through
 * SessionManager. ForceClockOut reads an optional user id and date range, then shows the clock-out
 * alert from NotificationHelper. The first two act only when WhiteGlovePreferences holds a
 * positive consultant id, and other types are ignored.
 */
package com.bridabex.whiteglove;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.bridabex.whiteglove.logic.SessionManager;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;
import com.bridabex.whiteglove.bl.calendar.NotificationHelper;
import com.bridabex.whiteglove.core.ApiClient;
import com.bridabex.whiteglove.core.ErrorReporter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class FCMService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        // Messages without a type key are dropped; type values are matched case-sensitively except
        // ForceClockOut.
        if (data.containsKey("type")) {
            String type = data.get("type");
            if (type.equals("AreYouAlive")) {
                Context context = this.getApplicationContext();
                try {
                    WhiteGlovePreferences preferences = WhiteGlovePreferences.getInstance(context.getApplicationContext());
                    if (preferences.getFcId() > 0) {
                        ErrorReporter errorReporter = new ErrorReporter();
                        ApiClient client = new ApiClient(context);
                        // Pattern.quote makes the braces literal in the regex, so id 42 yields
                        // /Users/42/Online.
                        ErrorReporter response = client.post("/Users/{userId}/Online".replaceAll(Pattern.quote("{userId}"), Integer.toString(preferences.getFcId())), null, null, errorReporter);

                        if (!response.hasError()) {
                            if (client.parseResponse(response).getString("status").equalsIgnoreCase("Success")) {}
                        }
                    }
                } catch (Exception e) {}
            } else if (type.equals("FCSettingsChanged")) {
                Context context = this.getApplicationContext();
                WhiteGlovePreferences preferences = WhiteGlovePreferences.getInstance(context.getApplicationContext());
                if (preferences.getFcId() > 0) {
                    SessionManager manager = new SessionManager(context);
                    try {
                        // Credentials are re-sent as stored, and a failure is only printed.
                        manager.validateCredentials(preferences.getFcEmail(), preferences.getFcPassword(), new ErrorReporter());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (type.equalsIgnoreCase("ForceClockOut")) {
                int userId = -1;
                if (data.containsKey("userId")) {
                    // A missing key keeps -1; Integer.valueOf throws NumberFormatException for a
                    // non-numeric userId, which nothing here catches.
                    userId = Integer.valueOf(data.get("userId"));
                }
                String fromDate = "", toDate = "";
                if (data.containsKey("fromDate")) {
                    fromDate = data.get("fromDate");
                }
                if (data.containsKey("toDate")) {
                    toDate = data.get("toDate");
                }
                Context context = this.getApplicationContext();
                // The pattern needs a numeric offset such as +0100 after the seconds; Locale.US
                // keeps parsing independent of the device locale.
                SimpleDateFormat fmt8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
                Date date1 = null, date2 = null;
                try {
                    // A missing key leaves an empty string, which fails to parse just like a
                    // malformed value, so that bound stays null.
                    date1 = fmt8601.parse(fromDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                try {
                    date2 = fmt8601.parse(toDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Shown whatever the parsing outcome, so userId may be -1 and either date may be
                // null.
                NotificationHelper.showForceClockOutAlert(context, userId, date1, date2, false);
            }
        }
    }

}
