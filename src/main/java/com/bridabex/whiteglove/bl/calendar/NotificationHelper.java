/*
 * Raises force-clock-out alerts for time tracking. Each of the two alerts checks guards held in
 * WhiteGlovePreferences, writes a message into the TimeTrackForceClockOut preference, shows a
 * notification that opens WhiteGloveActivity, and sends a local FORCE_CLOCK_OUT broadcast. A
 * non-empty stored message blocks both alerts, so nothing new is recorded until that preference is
 * empty again. The static notificationId is drawn once from a random UUID and reused, so each
 * later alert replaces the previous notification.
 */
package com.bridabex.whiteglove.bl.calendar;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.WhiteGloveApp;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;
import com.bridabex.whiteglove.logic.WorkdayManager;
import com.bridabex.whiteglove.ui.WhiteGloveActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class NotificationHelper {

    /**
     * -1 means the id has not been assigned yet; a hash that happened to equal -1 would be drawn
     * again on the next alert.
     */
    public static int notificationId = -1;

    /**
     * Records a far-from-restaurant alert unless a message is already stored, tracking is off, or
     * the app reports location as enabled.
     */
    public static void showFarFromRestaurantAlert (Context context, Date currentDate, Float distanceInMeters) {
        WhiteGlovePreferences prefs = WhiteGlovePreferences.getInstance(context.getApplicationContext());
        if (!prefs.getTimeTrackForceClockOut().equals("")) { // FC already set. Don't do anything.
            return;
        }
        if (!prefs.getTrackingON()) { // Time tracking is off. Don't do anything.
            return;
        }
        if (((WhiteGloveApp) context.getApplicationContext()).getLocationEnabled()) {
            return;
        }
        SimpleDateFormat dtf_cb = new SimpleDateFormat("MM/dd/yy 'at' HH:mm", Locale.US);
        SimpleDateFormat dtf = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.US);
        // Converts meters to miles at 0.00062 per meter, so 1609 m gives about 0.998, which is
        // shown as "1.00".
        Float distanceInMiles = distanceInMeters * 0.00062f;

        // The stored text is HTML markup. The time line is left out when no date is given.
        prefs.setTimeTrackForceClockOut(
                ((currentDate == null) ? ""
                        : "<b>Time:</b> " + dtf.format(currentDate) + "<br />")
                        + "<b>Rest #:</b> " + prefs.getTimeTrackStoreNumber()
                        + "<br /><b>Distance from Rest:</b> " + String.format("%.2f", distanceInMiles)
                        + " miles<br /><b>Actions:</b><br /><ul><li><b>Correct:</b> You will report the corrected location for the restaurant<br /></li><li><b>Continue:</b> You will need to provide an explanation</li></ul>");

        // This summary ends with an open label for the user's reason; nothing is appended to it
        // here.
        String consoleMessage ="[" + ((currentDate == null) ? "" : "On " + dtf_cb.format(currentDate) + ", ") +
                "detected " + String.format("%.2f",distanceInMiles) + " miles away from restaurant." +

                " Reason entered by user: ";
        prefs.setStoreDistanceContinueDist(consoleMessage);

        if (notificationId == -1) {
            notificationId = UUID.randomUUID().hashCode();
        }
        showNotification(context, "Far from restaurant. Tap for details.", notificationId);
        sendForceClockOutBroadcast(context);
    }

    /**
     * Acts only when fcId matches the stored, positive id, no message is stored yet, and tracking
     * is on or the user is on break or lunch.
     */
    public static void showForceClockOutAlert(Context context, int fcId, Date fcTime, Date fcNextDate, Boolean isDaEndWorkday) {
        WhiteGlovePreferences prefs = WhiteGlovePreferences.getInstance(context.getApplicationContext());
        WorkdayManager wdm = new WorkdayManager(context);
        if (prefs.getFcId() <= 0) { // No FC stored. Don't do anything.
            return;
        }
        else {
            if (fcId != prefs.getFcId()) { // Not the same FC. Don't do anything.
                return;
            }
        }
        if (!prefs.getTimeTrackForceClockOut().equals("")) { // FC already set. Don't do anything.
            return;
        }
        if (!prefs.getTrackingON() && !wdm.isOnBreakOrLunch()) { // Don't do anything.
            return;
        }

        if (fcTime == null) fcTime = new Date(); // an unparsed clock-out time: the alert still shows, stamped now
        SimpleDateFormat dtf = new SimpleDateFormat("MM/dd/yyyy 'at' HH:mm", Locale.US);
        String dtxt ="You can next clock in on ";
        String clockBackIn = (fcNextDate == null) ? "" : dtxt + dtf.format(fcNextDate) + ".";
        Calendar cal = Calendar.getInstance();
        // After clear, the year reads as the epoch year 1970 when no next date is set, so the
        // check below cannot fire. A next date after year 2500 replaces the clock-in sentence with
        // "You can never clock back in."
        cal.clear();
        if (fcNextDate != null) cal.setTime(fcNextDate);
        if (cal.get(Calendar.YEAR) > 2500) {
            clockBackIn = "You can never clock back in.";
        }

        prefs.setTimeTrackForceClockOut(
                "You have been force clocked out by your DA on " + dtf.format(fcTime) + ". " + clockBackIn);
        if (notificationId == -1) {
            notificationId = UUID.randomUUID().hashCode();
        }

        // The workday ends with the hours worked up to the forced clock-out.
        if (wdm.isOnBreakOrLunch()) {
            // On a break, the stored elapsed-time value is used as it is.
            wdm.endWorkday( prefs.getHoursWorkedElapsedTime() );
        }
        else { // Clocked in
            if (isDaEndWorkday){
                // When the DA ended the workday, the previous workday's hours from preferences are
                // used.
                wdm.endWorkday(prefs.getPreviousWorkdayHours());
            }
            else {
                // Otherwise the worked time runs from the stored chrono base to the clock-out: a
                // base 2 h 30 min before fcTime passes 9,000,000 ms to formatDuration.
                wdm.endWorkday(wdm.formatDuration( fcTime.getTime() - prefs.getHoursWorkedChronoBase() ));
            }
        }
        showNotification(context, "Force clocked out. Tap for details.",  notificationId);
        sendForceClockOutBroadcast(context);

    }

    /**
     * Local broadcasts reach only receivers registered with LocalBroadcastManager in this process.
     */
    private static void sendForceClockOutBroadcast(Context context) {

        Intent forceClockOutIntent = new Intent();
        forceClockOutIntent.setAction("com.bridabex.whiteglove.MainActivity" + ".action.FORCE_CLOCK_OUT");
        forceClockOutIntent.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(context).sendBroadcast(forceClockOutIntent);

        forceClockOutIntent = new Intent();
        forceClockOutIntent.setAction("com.bridabex.whiteglove.MainActivity" + ".action.FORCE_CLOCK_OUT");
        forceClockOutIntent.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(context).sendBroadcast(forceClockOutIntent);
    }

    /**
     * Posts under notifyId, which replaces any notification already showing with the same id.
     */
    private static void showNotification(Context context, String description, int notifyId) {
        long when = System.currentTimeMillis();

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final String packageName = context.getString(R.string.app_name);
        final Intent intent = new Intent(context, WhiteGloveActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Using notifyId as the request code with FLAG_CANCEL_CURRENT replaces an older pending
        // intent for that id. The flags bring an existing WhiteGloveActivity to the top instead of
        // stacking a new one.
        PendingIntent pending = PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder notificationBuilder;
        // Android 8 and later require a channel. Creating a channel whose id already exists adds
        // no duplicate, so this runs on every call.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String channelId = "fcm_service";
            String channelDescription = "White Glove is running a service in background";
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelDescription, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
            notificationBuilder = new NotificationCompat.Builder(context, channelId);
        } else {
            notificationBuilder = new NotificationCompat.Builder(context);
        }

        // A blank text falls back to the channel description.
        if (description.trim().isEmpty())
            description = "White Glove is running a service in background";
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
        notificationBuilder.setSmallIcon(R.drawable.small_icon_flat);
        notificationBuilder.setContentText(description);
        notificationBuilder.setTicker(description);
        // The title is the app_name string resource.
        notificationBuilder.setContentTitle(packageName);
        notificationBuilder.setContentIntent(pending);
        Notification notification = notificationBuilder.build();

        nm.notify(notifyId, notification);
    }

    /**
     * Returns true only when Play services report SUCCESS. For errors the user can resolve, an
     * error dialog is shown first, and false is still returned.
     */
    public static Boolean checkPlayServices(Activity activity) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity, 666).show();
            }
            return false;
        }
        return true;
    }
}
