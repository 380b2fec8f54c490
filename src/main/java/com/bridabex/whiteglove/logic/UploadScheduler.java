/*
 * Represents one queued upload, either a signature of type 1 to 11 or a photo, and also schedules
 * and drains the upload queue. scheduleAlarm sets a single wake-up alarm that broadcasts to
 * PhotoUploadSyncReceiver and saves its time in preferences; cancelAlarm removes it and clears
 * that time. uploadPending reads the queue from PhotoUploadStore and starts ImageUploadService for
 * items, passing each item's fields as extras. The static syncing and uploadInProgress flags are
 * shared by all instances and stop a second drain from starting. Items sort by uploadId, newest
 * first.
 */
package com.bridabex.whiteglove.logic;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.bridabex.whiteglove.WhiteGloveApp;
import com.bridabex.whiteglove.bl.applevelreceivers.PhotoUploadSyncReceiver;
import com.bridabex.whiteglove.bl.services.ImageUploadService;
import com.bridabex.whiteglove.bl.services.ServiceStopper;
import com.bridabex.whiteglove.bl.services.WakefulIntentService;
import com.bridabex.whiteglove.database.PhotoUploadStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class UploadScheduler implements Comparable {

    /**
     * Shared by all instances; uploadPending sets it to true when it starts a service and checks
     * it on entry, and this class never sets it back to false.
     */
    public static Boolean uploadInProgress = false;
    /**
     * Guards uploadPending against running twice at once; it is cleared in that method's finally
     * block.
     */
    static Boolean syncing = false;
    /**
     * Row id of the queued item; compareTo orders on it and the service receives it as the id
     * extra.
     */
    public long uploadId;
    public int uploadType;
    public String path;
    public int storeId;
    public String storeNumber;
    public String sigTitle;
    public String sigFirstName;
    public String sigLastName;
    public String sigStartTime;
    public int sigInspId;
    public Boolean sigSubExMenu;
    public Boolean sigGoLive;
    public Boolean sigFranchiseePresent;
    public String sigGoLiveDate;
    public Boolean sigGuideBook;
    public Boolean sigFranchiseePresentTraining;
    public Boolean sigFollowUpSheet;
    public int sigAttendees;
    public String sigNowTraining;
    public int sigNowAttendees;
    public Boolean sigGuideReviewed;
    public int sigGuideAttendees;
    public String sigCoachingSession;
    public int sigCoachingAttendees;
    public Context context;
    public int ownerId;
    public int managerId;
    public int districtManagerId;
    /**
     * Stored as an int; uploadPending sends true to the service only when the value is 1, and the
     * same holds for refreshPhotos.
     */
    public int defaultPhoto;
    public String photoEditType;
    public int refreshPhotos;
    /**
     * Set only by the Context constructor, and needed by scheduleAlarm, cancelAlarm and
     * uploadPending.
     */
    WhiteGlovePreferences settings;

    public UploadScheduler(Context context) {
        this.context = context;
        settings = WhiteGlovePreferences.getInstance(this.context.getApplicationContext());
    }

    /**
     * Builds a queue item from stored values; context and settings stay null, so such an item only
     * carries data and must not call the alarm or upload methods.
     */
    public UploadScheduler(long _id, int uploadType, String path, int storeId, String storeNumber, String sigTitle, String sigFirstName, String sigLastName, String sigStartTime, int ownerId, int managerId, int districtManagerId, int defaultPhoto, String photoEditType, int refreshPhotos, int sigInspId, Boolean sigSubExMenu, Boolean sigGoLive, Boolean sigFranchiseePresent, String sigGoLiveDate, Boolean sigGuideBook, Boolean sigFranchiseePresentTraining, Boolean sigFollowUpSheet, int sigAttendees, String sigNowTraining, int sigNowAttendees, Boolean sigGuideReviewed, int sigGuideAttendees, String sigCoachingSession, int sigCoachingAttendees) {
        this.uploadId = _id;
        this.uploadType = uploadType;
        this.path = path;
        this.storeId = storeId;
        this.storeNumber = storeNumber;
        this.sigTitle = sigTitle;
        this.sigFirstName = sigFirstName;
        this.sigLastName = sigLastName;
        this.sigStartTime = sigStartTime;
        this.sigInspId = sigInspId;
        this.ownerId = ownerId;
        this.managerId = managerId;
        this.districtManagerId = districtManagerId;
        this.defaultPhoto = defaultPhoto;
        this.photoEditType = photoEditType;
        this.refreshPhotos = refreshPhotos;
        this.sigSubExMenu = sigSubExMenu;
        this.sigGoLive = sigGoLive;
        this.sigFranchiseePresent = sigFranchiseePresent;
        this.sigGoLiveDate = sigGoLiveDate;
        this.sigGuideBook = sigGuideBook;
        this.sigFranchiseePresentTraining = sigFranchiseePresentTraining;
        this.sigFollowUpSheet = sigFollowUpSheet;
        this.sigAttendees = sigAttendees;
        this.sigNowTraining = sigNowTraining;
        this.sigNowAttendees = sigNowAttendees;
        this.sigGuideReviewed = sigGuideReviewed;
        this.sigGuideAttendees = sigGuideAttendees;
        this.sigCoachingSession = sigCoachingSession;
        this.sigCoachingAttendees = sigCoachingAttendees;
    }

    /**
     * Cancels any earlier alarm, then sets a one-shot RTC_WAKEUP alarm delayInMilliSeconds from
     * now and saves its time as hh:mm a, e.g. a 90000 ms delay at 10:00 AM saves 10:01 AM.
     */
    public void scheduleAlarm(int delayInMilliSeconds) {
        cancelAlarm();
        Intent intent = new Intent(context, PhotoUploadSyncReceiver.class);
        // Request code 0 and the same receiver intent give the PendingIntent that cancelAlarm
        // rebuilds, which is how cancelAlarm finds and removes this alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MILLISECOND, delayInMilliSeconds);
        alarmManager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent);

        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.US);
        String currentDateandTime = timeFormat.format(c.getTime());
        settings.setUploadsAlarmTime(currentDateandTime);
    }

    /**
     * Returns at once while a drain or an upload is flagged. Otherwise it clears the pending flag
     * and the saved alarm time, stops the pending photo upload service, and then starts uploads
     * from the stored queue.
     */
    public void uploadPending() {
        if(syncing || uploadInProgress)
            return;

        try {
            syncing = true;
            settings.setUploadsPending(false);
            // commit writes the cleared alarm time synchronously before any uploads are started.
            SharedPreferences.Editor prefsEditor = settings.prefs.edit();
            prefsEditor.putString("uploadsAlarmTime", "");
            prefsEditor.commit();

            new ServiceStopper().stopPendingPhotoUploadService(context);

            PhotoUploadStore store = new PhotoUploadStore(context);
            store.open();
            ArrayList<UploadScheduler> queue = store.getAll(false);
            WhiteGloveApp app = (WhiteGloveApp) context.getApplicationContext();
            for (UploadScheduler item : queue) {

                Boolean serviceShouldBeStarted = false;

                // An item needs a service when the app has no pending uploads or its key is not
                // among them, e.g. path /a.jpg and store 12 give the key /a.jpg||12.
                if (app.getPendingUploads() == null || app.getPendingUploads().size() == 0) {
                    serviceShouldBeStarted = true;
                } else if (app.getPendingUploads().indexOf(item.path + "||" + item.storeNumber) == -1)
                    serviceShouldBeStarted = true;

                // uploadInProgress is false on entry and becomes true after the first dispatch, so
                // the first item is always started and later items already in the pending list are
                // skipped.
                if(!serviceShouldBeStarted && uploadInProgress)
                    continue;

                // Types 1 to 11 are signatures and carry the signature fields; any other type is
                // sent as a photo with the owner, manager and photo settings, and both kinds go to
                // ImageUploadService.
                switch (item.uploadType) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                        uploadInProgress = true;
                        Intent sigIntent = new Intent(context.getApplicationContext(), ImageUploadService.class);
                        sigIntent.putExtra("id", item.uploadId);
                        sigIntent.putExtra("uploadType", item.uploadType);
                        sigIntent.putExtra("path", item.path);
                        sigIntent.putExtra("storeId", item.storeId);
                        sigIntent.putExtra("storeNumber", item.storeNumber);
                        sigIntent.putExtra("sigTitle", item.sigTitle);
                        sigIntent.putExtra("sigFirstName", item.sigFirstName);
                        sigIntent.putExtra("sigLastName", item.sigLastName);
                        sigIntent.putExtra("sigStartTime", item.sigStartTime);
                        sigIntent.putExtra("sigInspId", item.sigInspId);
                        sigIntent.putExtra("sigSubExMenu", item.sigSubExMenu);
                        sigIntent.putExtra("sigGoLive", item.sigGoLive);
                        sigIntent.putExtra("sigFranchiseePresent", item.sigFranchiseePresent);
                        sigIntent.putExtra("sigGoLiveDate", item.sigGoLiveDate);
                        sigIntent.putExtra("sigGuideBook", item.sigGuideBook);
                        sigIntent.putExtra("sigFranchiseePresentTraining", item.sigFranchiseePresentTraining);
                        sigIntent.putExtra("sigFollowUpSheet", item.sigFollowUpSheet);
                        sigIntent.putExtra("sigAttendees", item.sigAttendees);
                        sigIntent.putExtra("sigNowTraining", item.sigNowTraining);
                        sigIntent.putExtra("sigNowAttendees", item.sigNowAttendees);
                        sigIntent.putExtra("sigGuideReviewed", item.sigGuideReviewed);
                        sigIntent.putExtra("sigGuideAttendees", item.sigGuideAttendees);
                        sigIntent.putExtra("sigCoachingSession", item.sigCoachingSession);
                        // The extra key here differs from the field name, so the service must read
                        // the attendee count under sigCoachingSessionNumberOfAttendees.
                        sigIntent.putExtra("sigCoachingSessionNumberOfAttendees", item.sigCoachingAttendees);
                        WakefulIntentService.startWakefulService(context.getApplicationContext(), sigIntent);
                        break;
                    default:
                        uploadInProgress = true;
                        Intent photoIntent = new Intent(context.getApplicationContext(), ImageUploadService.class);
                        photoIntent.putExtra("id", item.uploadId);
                        photoIntent.putExtra("path", item.path);
                        photoIntent.putExtra("storeNumber", item.storeNumber);
                        photoIntent.putExtra("storeId", item.storeId);
                        photoIntent.putExtra("ownerId", item.ownerId);
                        photoIntent.putExtra("managerId", item.managerId);
                        photoIntent.putExtra("districtManagerId", item.districtManagerId);
                        // Int flags become booleans: only 1 sends true, and 0, -1 or 2 all send
                        // false.
                        photoIntent.putExtra("defaultPhoto", item.defaultPhoto == 1 ? true : false);
                        photoIntent.putExtra("photoEditType", item.photoEditType);
                        photoIntent.putExtra("refreshPhotos", item.refreshPhotos == 1 ? true : false);
                        WakefulIntentService.startWakefulService(context.getApplicationContext(), photoIntent);
                        break;
                }
            }
        } finally {
            // Runs even when the store or a service start throws, so later calls are not locked
            // out; uploadInProgress is left as it is.
            syncing = false;
        }
    }

    @Override
    public int compareTo(Object o) {
        UploadScheduler another = (UploadScheduler) o;
        Long thisId = this.uploadId;
        int sort = thisId.compareTo(another.uploadId);
        if (sort != 0)
            sort = -sort;
        return sort;
    }

    /**
     * Rebuilds the same PendingIntent as scheduleAlarm to cancel that alarm, then clears the saved
     * alarm time synchronously with commit.
     */
    public void cancelAlarm() {
        Intent intent = new Intent(context, PhotoUploadSyncReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        SharedPreferences.Editor prefsEditor = settings.prefs.edit();
        prefsEditor.putString("uploadsAlarmTime", "");
        prefsEditor.commit();
    }
}
