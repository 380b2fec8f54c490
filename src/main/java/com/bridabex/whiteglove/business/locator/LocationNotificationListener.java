/*
 * Listens to the balanced tracker. Each fix it delivers escalates to a one-shot high-precision
 * request through LocationTracker, and on start it builds and posts the ongoing status
 * notification. The notification id is the static LocationTracker.notificationId, chosen once in
 * the constructor, so later instances and onStopped all address the same notification. The status
 * text comes from preferences and WorkdayManager, which are checked in a fixed priority order.
 */
package com.bridabex.whiteglove.business.locator;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.bridabex.locationtracker.TrackerEventListener;
import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;
import com.bridabex.whiteglove.logic.WorkdayManager;
import com.bridabex.whiteglove.bl.calendar.CrashLogger;
import com.bridabex.whiteglove.ui.WhiteGloveActivity;

import java.util.List;
import java.util.UUID;

/**
 * Handles balanced-tracker events: each fix triggers a high-precision fix, and the status
 * notification is posted on start and cancelled on stop.
 */
public final class LocationNotificationListener implements TrackerEventListener {
    private static final String TAG;

    private final Context context;
    private final NotificationManager notificationManager;
    /**
     * Holds the last built notification and stays null until onStarted reaches a posting branch.
     */
    private Notification notification;
    private final WhiteGlovePreferences prefs;
    private final WorkdayManager timeSheet;

    public LocationNotificationListener(Context context) {
        this.context = context;
        // -1 marks an unset id. A random UUID hash replaces it once, so every later listener
        // reuses the same id.
        if (LocationTracker.notificationId == -1) {
            LocationTracker.notificationId = UUID.randomUUID().hashCode();
        }

        // This may be null, so every use below is guarded.
        notificationManager = ContextCompat.getSystemService(this.context, NotificationManager.class);
        prefs = WhiteGlovePreferences.getInstance(this.context);
        timeSheet = new WorkdayManager(this.context);
    }

    @Override
    public void onLocationsReceived(List<? extends Location> locations) {
        CrashLogger.logInfo$default(CrashLogger.INSTANCE, TAG, "Location Received", null, 4);
        // startHighPrecisionLocationService ignores repeat calls while its static flag is set, so
        // a burst of balanced fixes yields a single high-precision request.
        new LocationTracker(context).startHighPrecisionLocationService();
    }

    @Override
    public void onStarted() {
        Intent intent = new Intent(context, WhiteGloveActivity.class);
        intent.setFlags(603979776);
        intent.putExtra("pos", 3);
        // The shared notification id doubles as the PendingIntent request code.
        PendingIntent contentIntent = PendingIntent.getActivity(context, LocationTracker.notificationId, intent, 268435456);
        NotificationCompat.Builder notificationBuilder;
        // Channels exist only from API 26, and recreating an existing channel id is allowed, so
        // this runs on every start.
        if (Build.VERSION.SDK_INT >= 26) {
            String CHANNEL_ID = "location_updater_service";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "White Glove is updating your current location", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }

            notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);
        }
        else {
            notificationBuilder = new NotificationCompat.Builder(context, "");
        }

        notificationBuilder.setOngoing(true);
        notificationBuilder.setContentTitle("White Glove");
        notificationBuilder.setContentIntent(contentIntent);
        notificationBuilder.setSmallIcon(R.drawable.small_icon_flat);
        notificationBuilder.setWhen(System.currentTimeMillis());
        if (Build.VERSION.SDK_INT >= 21) {
            notificationBuilder.setColor(ContextCompat.getColor(context, R.color.dark_blue));
        }

        // The base text assumes 24/7 tracking. With a frequency of 15 it reads "24/7 location
        // tracking every 15 min ..."; when 24/7 is off it is swapped for "Location sent every 15
        // min".
        String statusText = "24/7 location tracking every " + prefs.getTrackingUpdateFrequency() + " min enabled per your DA settings";
        if (!prefs.getTracking247()) {
            statusText = "Location sent every " + prefs.getTrackingUpdateFrequency() + " min";
        }

        CrashLogger.logDebug$default(CrashLogger.INSTANCE, TAG, "buildForegroundNotification: !tracking247: " + statusText, null, 4);
        // The states are checked in this order: tracking on, then break, then lunch, then 24/7.
        // The first match sets the ticker and the text, and the first three prefix the punched-in
        // state.
        if (prefs.getTrackingON()) {
            notificationBuilder.setTicker("Work started/resumed");
            statusText = "Punched in, working - " + statusText;
            notificationBuilder.setContentText(statusText);
            CrashLogger.logDebug$default(CrashLogger.INSTANCE, TAG, "buildForegroundNotification: trackingLoggedIn: " + statusText, null, 4);
        }
        else if (timeSheet.isOnBreak()) {
            notificationBuilder.setTicker("On break");
            statusText = "Punched in, on break - " + statusText;
            notificationBuilder.setContentText(statusText);
            CrashLogger.logDebug$default(CrashLogger.INSTANCE, TAG, "buildForegroundNotification: onBreak" + statusText, null, 4);
        }
        else if (timeSheet.isOnLunch()) {
            notificationBuilder.setTicker("On lunch break");
            statusText = "Punched in, on lunch break - " + statusText;
            notificationBuilder.setContentText(statusText);
            CrashLogger.logDebug$default(CrashLogger.INSTANCE, TAG, "buildForegroundNotification: onLunch: " + statusText, null, 4);
        }
        else if (prefs.getTracking247()) {
            notificationBuilder.setTicker("24/7 location tracking enabled");
            notificationBuilder.setContentText(statusText);
            CrashLogger.logDebug$default(CrashLogger.INSTANCE, TAG, "buildForegroundNotification: tracking247: " + statusText, null, 4);
        }
        else {
            CrashLogger.logDebug$default(CrashLogger.INSTANCE, TAG, "buildForegroundNotification: else" + statusText, null, 4);
            // When none of the four states holds, nothing is posted and any notification shown
            // earlier stays as it was.
            return;
        }

        // The custom layout shows the same status text next to an icon.
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.working_hours);
        contentView.setImageViewResource(R.id.status_icon, R.drawable.icon);
        contentView.setTextViewText(R.id.status_text, statusText);
        // setCustomContentView exists from API 24. Older versions get the RemoteViews assigned
        // directly to the built notification's contentView field.
        if (Build.VERSION.SDK_INT >= 24) {
            notificationBuilder.setCustomContentView(contentView);
            notification = notificationBuilder.build();
        }
        else {
            notification = notificationBuilder.build();
            if (notification != null) {
                notification.contentView = contentView;
            }
        }

        if (notificationManager != null) {
            // Reusing the shared id replaces a notification posted by an earlier start instead of
            // adding a second one.
            notificationManager.notify(LocationTracker.notificationId, notification);
        }

        Notification notification = this.notification;
    }

    @Override
    public void onStopped() {
        // The tracker stopped, so its status notification is removed.
        if (notificationManager != null) {
            // Cancelling by the shared static id removes the notification even when a different
            // listener instance posted it.
            notificationManager.cancel(LocationTracker.notificationId);
        }
    }

    static {
        String simpleName = LocationNotificationListener.class.getSimpleName();
        TAG = simpleName;
    }
}
