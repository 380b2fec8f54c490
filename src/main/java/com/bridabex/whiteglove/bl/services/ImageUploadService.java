/*
 * Runs queued photo and signature uploads one intent at a time. onStartCommand adds a
 * "path||storeNumber" entry to an observable queue shared with the application. handleWork, on the
 * worker thread, then checks that the entry is still queued, reads the extras for the upload type,
 * refreshes the session, posts the file and reads the status code and JSON body. Queue add and
 * remove callbacks move totalUploads and refresh an ongoing notification, and progress callbacks
 * from the upload entity update it at a throttled rate. An upload that succeeds or fails for good
 * is removed and its file deleted; an offline or status -1 result schedules a retry in ten
 * minutes.
 */
package com.bridabex.whiteglove.bl.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.WhiteGloveApp;
import com.bridabex.whiteglove.core.ApiClient;
import com.bridabex.whiteglove.core.ErrorReporter;
import com.bridabex.whiteglove.core.HttpRequestClient;
import com.bridabex.whiteglove.core.UploadProgressEntity;
import com.bridabex.whiteglove.database.PhotoUploadStore;
import com.bridabex.whiteglove.logic.SessionManager;
import com.bridabex.whiteglove.logic.Store2;
import com.bridabex.whiteglove.logic.StoreImage;
import com.bridabex.whiteglove.logic.StoreInspection;
import com.bridabex.whiteglove.logic.UploadScheduler;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;
import com.bridabex.whiteglove.ui.CriticalUploadFailureActivity;
import com.bridabex.whiteglove.ui.UploadProgressDetailsActivity;
import com.bridabex.whiteglove.ui.customcontrols.ObservableList;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.params.BasicHttpParams;
import cz.msebera.android.httpclient.params.HttpConnectionParams;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one queued photo or signature upload per intent on a worker thread. It tracks progress
 * through UploadProgressEntity callbacks and keeps the shared upload queue in step through
 * ObservableList callbacks. All per-upload state lives in fields, so it is overwritten by each
 * intent.
 */
public class ImageUploadService extends WakefulIntentService implements UploadProgressEntity.ProgressListener, ObservableList.Listener {
    /**
     * File for the upload in progress. handleWork sets it, and uploadPhoto, uploadSignature and
     * completeUpload read it.
     */
    File file;
    String photoEditType;
    /**
     * Boxed flags set only by readPhotoExtras. buildImageUploadUrl unboxes defaultPhoto, and
     * refreshStoreImages forwards refreshPhotos in its broadcast.
     */
    Boolean defaultPhoto, refreshPhotos;
    Notification notification;
    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;
    RemoteViews remoteViews;
    /**
     * lastUpdateTime is the time of the last notification refresh. onProgress compares currentTime
     * against it, so updates come at most about every 500 ms.
     */
    Calendar lastUpdateTime, currentTime;
    /**
     * Progress percentage at the last notification refresh. onProgress needs at least 5 points of
     * gain over it before it refreshes again.
     */
    int lastProgress;
    String storeNumber;

    int storeId;
    /**
     * totalUploads is moved only by the queue callbacks, plus one on add and minus one on remove.
     * currentUpload goes up once per intent whose entry is still queued. The two make up the "N of
     * M" text and the test for whether this is the last upload.
     */
    int ownerId, managerId, districtManagerId, totalUploads, currentUpload;
    WhiteGloveApp app;
    WhiteGlovePreferences preferences;
    SessionManager authManager;
    /**
     * A single ErrorReporter reused for the session refresh, the HTTP call and the store refresh.
     * It is reset before each upload, and it carries the status code in errorCode and the response
     * body in label.
     */
    ErrorReporter result;
    /**
     * 0 selects a photo upload. Any other value selects a signature upload, and values 2 to 11
     * also choose the signature type header.
     */
    int uploadType;

    /**
     * Only ever assigned 0 in this class, so the progress bar that handleWork draws before the
     * upload starts at zero.
     */
    private int currentProgress;

    /**
     * Queue entries have the form "path||storeNumber". The queue stays null when onCreate returns
     * early because uploads are disabled.
     */
    ObservableList<String> uploadQueue = null;
    /**
     * Human-readable failure lines. The list is the application's shared one when it already
     * exists, so entries outlive this service instance.
     */
    List<String> uploadErrors = null;

    /**
     * Signature metadata copied from the intent by readSignatureExtras and sent as request headers
     * by uploadSignature.
     */
    String sigStartTime, sigTitle, sigFirstName, sigLastName;
    int sigInspectionId;
    Boolean sigSubExMenu, sigGoLive, sigFranchiseePresent;
    String sigGoLiveDate;
    Boolean sigGuideBook,sigFranchiseePresentTraining,sigFollowUpSheet;
    int sigAttendees;
    String sigNowTraining;
    int sigNowAttendees;
    Boolean sigGuideReviewed;
    int sigGuideAttendees;
    String sigCoachingSession;
    int sigCoachingSessionAttendees;

    /**
     * uploadType starts at 0, meaning a photo, until handleWork reads it from an intent.
     */
    public ImageUploadService() {
        super("ImageUploadService");
        uploadType = 0;
    }

    /**
     * Posts a separate, auto-cancelling alert under the ServiceStopper.uploadStatus id, apart from
     * the ongoing progress notification. Tapping it opens CriticalUploadFailureActivity.
     */
    private void showUploadFailureNotification()
    {
        long when = System.currentTimeMillis();
        NotificationManager nm_t = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        CharSequence title_t = getString(R.string.app_name);
        CharSequence message_t = getString(R.string.upload_failure_message);

        PendingIntent pIntent_t = null;

        Intent intent_t = new Intent(this, CriticalUploadFailureActivity.class);
        intent_t.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The same id serves as the request code and as the notification id. FLAG_CANCEL_CURRENT
        // replaces any earlier pending intent, so a new failure replaces the previous alert
        // instead of adding another.
        pIntent_t = PendingIntent.getActivity(this, ServiceStopper.uploadStatus, intent_t,  PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder_t;

        // On Android 8 and later a notification needs a channel. Creating a channel whose id
        // already exists is a no-op, so calling this for every failure is harmless.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String channelId_t = "image_upload_service";
            String channelDescription_t = "White Glove is running a service in background";
            NotificationChannel channel_t = new NotificationChannel(channelId_t, channelDescription_t, NotificationManager.IMPORTANCE_LOW);
            channel_t.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager notificationManager_t = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager_t.createNotificationChannel(channel_t);

            builder_t = new NotificationCompat.Builder(this, channelId_t);
        } else {
            builder_t = new NotificationCompat.Builder(this);
        }

        builder_t.setAutoCancel(true);
        builder_t.setDefaults(Notification.DEFAULT_ALL);
        builder_t.setSmallIcon(R.drawable.small_icon_flat);

        builder_t.setContentText(message_t);
        builder_t.setTicker(message_t);
        builder_t.setContentTitle(title_t);
        builder_t.setContentIntent(pIntent_t);
        builder_t.setWhen(when);

        // Accent colour is applied only from Lollipop, where the builder uses it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            builder_t.setColor(getResources().getColor(R.color.dark_blue));
        }

        Notification n_t  = builder_t.build();
        nm_t.notify(ServiceStopper.uploadStatus, n_t);
    }

    @Override
    protected void handleWork(Intent intent)
    {
        // Checked first because onCreate leaves the queue, app and notification fields null when
        // uploads are disabled.
        if(preferences.isUploadDisabled())
            return;

        // With -1 stored, the intent is dropped with its queue entry, file and database row left
        // as they are.
        if(preferences.getFcId() == -1)
            return;

        String path = intent.getStringExtra("path");
        // Defaults are -1 for the row id and store id and 0 (photo) for the type when the extras
        // are missing.
        long dbid = intent.getLongExtra("id", -1);
        file = new File(path);
        storeId = intent.getIntExtra("storeId", -1);
        storeNumber = intent.getStringExtra("storeNumber");
        uploadType = intent.getIntExtra("uploadType", 0);

        // A missing entry means completeUpload already removed this upload, or it was never queued
        // because the file was gone at enqueue. The leftover file and row are cleared, and no
        // upload is attempted.
        if(uploadQueue.indexOf(path + "||" + storeNumber) == -1)
        {
            if(file.exists()){
                file.delete();
            }

            if(dbid != -1){
                PhotoUploadStore datasource = new PhotoUploadStore(this);
                datasource.open();
                datasource.deleteById(dbid);
            }

            // When the counters meet, no queued work remains. The progress notification is removed
            // and listeners get a final "done" broadcast.
            if(currentUpload == totalUploads)
            {
                notificationManager.cancel(ServiceStopper.uploadServiceId);
                sendProgressBroadcast("done", 100);
            }

            return;
        }

        // Counted only for uploads that are actually attempted, so skipped intents do not advance
        // the "N of M" text.
        currentUpload++;

        // Sets a fresh baseline so the first progress callback of this upload waits 500 ms before
        // refreshing the notification.
        lastUpdateTime = Calendar.getInstance();

        if(uploadType == 0)
        {
            readPhotoExtras(intent);
        }
        else
        {
            readSignatureExtras(intent);
        }

        // true means the upload is finished, either sent or failed for good. false sends it to the
        // retry path after the try block.
        Boolean uploadStatus_t = false;

        updateNotificationText();
        // The null checks matter on Android versions before N. There onCreate builds only a plain
        // Notification, so remoteViews and notificationBuilder stay null and this progress bar
        // update is skipped.
        RemoteViews rv_t; if((rv_t = remoteViews) != null && notificationManager != null && notificationBuilder != null)
        {
            rv_t.setProgressBar(R.id.status_progress, 100, currentProgress, false);
            notificationManager.notify(ServiceStopper.uploadServiceId, notificationBuilder.build());
        }

        ApiClient io = new ApiClient(this);
        String url;

        // URLs are relative paths. uploadPhoto and uploadSignature prefix them with
        // io.getBaseUrl().
        if(uploadType == 0)
        {
            url = buildImageUploadUrl();
        }
        else
        {
            url = "/WhiteGlove/Signature";
        }

        try
        {
            // Clears the previous upload's progress and error so stale values cannot steer the
            // branches below.
            lastProgress = 0;
            currentProgress = 0;
            result.reset();

            if (io.isOnline())
            {
                // A failed session refresh is treated as permanent. The entry is removed and the
                // file deleted through completeUpload, and the error is recorded instead of
                // retried.
                authManager.refreshSession(result);

                if (result.hasError())
                {
                    uploadStatus_t = completeUpload();

                    String fileType_t = "Photo";

                    // The file type in the message comes only from the path: a path containing
                    // "wgsig_" is reported as a Signature, anything else as a Photo.
                    if(path.contains("wgsig_"))
                        fileType_t = "Signature";

                    String error_t = fileType_t + " for #" + storeNumber + " failed with error: " + result.getMessage();
                    uploadErrors.add(error_t);

                    showUploadFailureNotification();
                }
                else
                {
                    if(uploadType == 0)
                    {
                        uploadPhoto(io, url);
                    }
                    else
                    {
                        uploadSignature(io, url);
                    }

                    // Both upload methods store -1 for any exception during the request, such as a
                    // timeout or connection error. That path leaves uploadStatus_t false, so the
                    // upload is retried.
                    int http_code = result.errorCode;
                    if(http_code == -1)
                    {
                        uploadStatus_t = false;
                    }
                    else if(http_code == 200)
                    {
                        // A 200 response completes the upload whatever the JSON says. A body that
                        // is not a success only adds an error line and posts the alert, with no
                        // retry.
                        uploadStatus_t = completeUpload();

                        try
                        {
                            JSONObject root_t = new JSONObject(result.label);

                            String status_t = root_t.getString("status");

                            // The comparison ignores case, so "success" and "SUCCESS" also pass.
                            // optString returns "" for a missing key, which is shown as
                            // "<unknown>".
                            if (!status_t.equalsIgnoreCase("Success")) {
                                String message_t = root_t.optString("errorMessage");

                                if(message_t.equals(""))
                                    message_t = "<unknown>";

                                String fileType_t = "Photo";

                                if(path.contains("wgsig_"))
                                    fileType_t = "Signature";

                                String error_t = fileType_t + " for #" + storeNumber + " failed. Service returned error message: " + message_t;
                                uploadErrors.add(error_t);

                                showUploadFailureNotification();
                            }
                        }
                        catch(JSONException ex)
                        {
                            String fileType_t = "Photo";

                            if(path.contains("wgsig_"))
                                fileType_t = "Signature";

                            String error_t = (fileType_t + " for #" + storeNumber + " failed with error: " + ex.getMessage());
                            uploadErrors.add(error_t);
                            showUploadFailureNotification();
                        }
                    }
                    else if("Credentials changed on server".equals(result.getMessage()))
                    {
                        uploadStatus_t = completeUpload();
                        String fileType_t = "Photo";

                        if(path.contains("wgsig_"))
                            fileType_t = "Signature";

                        String error_t = (fileType_t + " for #" + storeNumber + " failed with error: " + result.getMessage());
                        uploadErrors.add(error_t);

                        showUploadFailureNotification();
                    }
                    else
                    {
                        // When the stored credentials validate, uploadStatus_t stays false. The
                        // upload then goes to the retry path and is sent again later with the
                        // refreshed session.
                        if(io.isAuthError(result.label))
                        {
                            authManager.validateCredentials(preferences.getFcEmail(), preferences.getFcPassword(), result);

                            if(result.hasError())
                            {
                                uploadStatus_t = completeUpload();
                                String fileType_t = "Photo";

                                if(path.contains("wgsig_"))
                                    fileType_t = "Signature";

                                String error_t = (fileType_t + " for #" + storeNumber + " failed with error: " + result.getMessage());
                                uploadErrors.add(error_t);

                                showUploadFailureNotification();
                            }
                        }
                        else
                        {
                            // Any other status is final. For example, a 500 is recorded as
                            // "failed. Service returned error code: 500", and the file is deleted.
                            uploadStatus_t = completeUpload();
                            String fileType_t = "Photo";

                            if(path.contains("wgsig_"))
                                fileType_t = "Signature";

                            String error_t = (fileType_t + " for #" + storeNumber + " failed. Service returned error code: " + http_code);
                            uploadErrors.add(error_t);

                            showUploadFailureNotification();
                        }
                    }
                }
            }
            else
            {
                uploadStatus_t = false;
            }
        }
        catch(Exception ex)
        {
            uploadStatus_t = completeUpload();
            String fileType_t = "Photo";

            if(path.contains("wgsig_"))
                fileType_t = "Signature";

            String error_t = (fileType_t + " for #" + storeNumber + " failed with error: " + ex.getMessage());
            uploadErrors.add(error_t);

            showUploadFailureNotification();
        }

        // Retry path: the queue entry, file and database row stay in place, and an alarm is set 10
        // × 60 × 1000 = 600000 ms ahead.
        if(!uploadStatus_t)
        {
            UploadScheduler scheduler_t = new UploadScheduler(this);
            scheduler_t.scheduleAlarm(10 * 60 * 1000);

            // The progress notification is cancelled and uploads are marked pending before
            // PendingPhotoUploadService is started as a foreground service.
            notificationManager.cancel(ServiceStopper.uploadServiceId);
            preferences.setUploadsPending(true);
            sendProgressBroadcast("error", 100);

            new ServiceStopper();
            Intent intent_t = new Intent(getApplicationContext(), PendingPhotoUploadService.class);
            ContextCompat.startForegroundService(this, intent_t);
        }
        else
        {
            // completeUpload has usually deleted the file already, hence the existence check. Only
            // this branch removes the pending database row by id.
            if(file.exists()){
                file.delete();
            }

            if(dbid != -1){
                PhotoUploadStore datasource = new PhotoUploadStore(this);
                datasource.open();
                datasource.deleteById(dbid);
            }

            // After a finished upload the related screen data is refetched: store images for
            // photos, inspections for signatures.
            if(uploadType == 0)
            {
                try {
                    refreshStoreImages();
                } catch (JSONException e) {
                    // A refresh failure is only printed, and the upload still counts as finished.
                    e.printStackTrace();
                }
            }
            else
            {
                refreshInspections();
            }
        }
    }

    /**
     * Missing ids default to -1 and missing flags to false. photoEditType is null when its extra
     * is absent.
     */
    void readPhotoExtras(Intent intent)
    {
        ownerId = intent.getIntExtra("ownerId", -1);
        managerId = intent.getIntExtra("managerId", -1);
        districtManagerId = intent.getIntExtra("districtManagerId", -1);
        defaultPhoto = intent.getBooleanExtra("defaultPhoto", false);
        refreshPhotos = intent.getBooleanExtra("refreshPhotos", false);
        photoEditType = intent.getStringExtra("photoEditType");
    }

    /**
     * Some extra keys differ from the field names, for example "sigInspId" and
     * "sigCoachingSessionNumberOfAttendees". Senders must use the keys as written here.
     */
    void readSignatureExtras(Intent intent)
    {
        sigStartTime = intent.getStringExtra("sigStartTime");
        sigTitle = intent.getStringExtra("sigTitle");
        sigFirstName = intent.getStringExtra("sigFirstName");
        sigLastName = intent.getStringExtra("sigLastName");
        sigInspectionId = intent.getIntExtra("sigInspId", -1);
        sigSubExMenu = intent.getBooleanExtra("sigSubExMenu", false);
        sigGoLive = intent.getBooleanExtra("sigGoLive", false);
        sigFranchiseePresent = intent.getBooleanExtra("sigFranchiseePresent", false);
        sigGoLiveDate = intent.getStringExtra("sigGoLiveDate");
        sigGuideBook = intent.getBooleanExtra("sigGuideBook", false);
        sigFranchiseePresentTraining = intent.getBooleanExtra("sigFranchiseePresentTraining", false);
        sigFollowUpSheet = intent.getBooleanExtra("sigFollowUpSheet", false);
        sigAttendees = intent.getIntExtra("sigAttendees", -1);
        sigNowTraining = intent.getStringExtra("sigNowTraining");
        sigNowAttendees = intent.getIntExtra("sigNowAttendees", -1);
        sigGuideReviewed = intent.getBooleanExtra("sigGuideReviewed", false);
        sigGuideAttendees = intent.getIntExtra("sigGuideAttendees", -1);
        sigCoachingSession = intent.getStringExtra("sigCoachingSession");
        sigCoachingSessionAttendees = intent.getIntExtra("sigCoachingSessionNumberOfAttendees", -1);
    }

    /**
     * Fetches the store again with the shared result. It broadcasts the image URLs to listeners
     * only when root is non-null and authManager.hasSessionToken() returns false.
     */
    void refreshStoreImages() throws JSONException
    {
        Store2 storeServices = new Store2();
        JSONObject root = storeServices.fetchStoreInfo(storeId, storeNumber, this, result, false);
        if(!authManager.hasSessionToken() && root != null)
        {
            Store2 detail = storeServices.fromJson(root);
            String defaultImageUrl = detail.imageUrl;
            String ownerImageURL = detail.ownerImageUrl;
            String managerImageURL = detail.managerImageUrl;
            String districtManagerImageURL = detail.districtManagerImageUrl;

            Intent intent = new Intent();
            intent.setAction("com.bridabex.whiteglove.InspectionsActivity.action.FETCH_IMAGES");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("storeId", storeId);
            intent.putExtra("defaultImageUrl", defaultImageUrl);
            intent.putExtra("ownerImageURL", ownerImageURL);
            intent.putExtra("managerImageURL", managerImageURL);
            intent.putExtra("districtManagerImageURL", districtManagerImageURL);
            intent.putExtra("refreshPhotos", refreshPhotos);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    /**
     * Sets the calendar to the last day of the month, subtracts a year, then sets the first day.
     * The net result is the first day of the current month one year back, and the format drops the
     * 23:59:59 time. A fresh ErrorReporter keeps this fetch's errors out of the shared result
     * field.
     */
    void refreshInspections()
    {
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        Calendar cal = Calendar.getInstance(); // get calendar instance
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        cal.set(Calendar.HOUR_OF_DAY, 23); // set hour to last hour
        cal.set(Calendar.MINUTE, 59); // set minutes to last minute
        cal.set(Calendar.SECOND, 59); // set seconds to last second
        cal.add(Calendar.YEAR, -1);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        // This local Date named result hides the ErrorReporter field of the same name for the rest
        // of the method.
        Date result = cal.getTime(); // get the date time
        String date = formatter.format(result);

        StoreInspection t = new StoreInspection();
        t.fetchStoreInspection(storeId, storeNumber, date, this, new ErrorReporter(), false);
    }

    /**
     * The role picks the destination code and id, and Pattern.quote makes the braces match
     * literally in replaceAll. Example: the store role with storeId 42 and defaultPhoto false
     * gives "/SaveImage/DestinationCode/stores/DestinationId/42/Purpose/standard/Extention/jpg".
     */
    String buildImageUploadUrl()
    {
        String url = "/SaveImage/DestinationCode/{DestinationCode}/DestinationId/{DestinationId}/Purpose/{Purpose}/Extention/{Extention}";
        if (photoEditType.equals(StoreImage.ROLE_STORE))
        {
            url = "/SaveImage/DestinationCode/{DestinationCode}/DestinationId/{DestinationId}/Purpose/{Purpose}/Extention/{Extention}".replaceAll(Pattern.quote("{DestinationId}"), Integer.toString(storeId)).replaceAll(Pattern.quote("{DestinationCode}"), "stores");
        }
        else if(photoEditType.equals(StoreImage.ROLE_OWNER))
        {
            url = "/SaveImage/DestinationCode/{DestinationCode}/DestinationId/{DestinationId}/Purpose/{Purpose}/Extention/{Extention}".replaceAll(Pattern.quote("{DestinationId}"), Integer.toString(ownerId)).replaceAll(Pattern.quote("{DestinationCode}"), "owner");
        }
        else if(photoEditType.equals(StoreImage.ROLE_MANAGER))
        {
            url = "/SaveImage/DestinationCode/{DestinationCode}/DestinationId/{DestinationId}/Purpose/{Purpose}/Extention/{Extention}".replaceAll(Pattern.quote("{DestinationId}"), Integer.toString(managerId)).replaceAll(Pattern.quote("{DestinationCode}"), "manager");
        }
        else if(photoEditType.equals(StoreImage.ROLE_DISTRICT_MANAGER))
        {
            url = "/SaveImage/DestinationCode/{DestinationCode}/DestinationId/{DestinationId}/Purpose/{Purpose}/Extention/{Extention}".replaceAll(Pattern.quote("{DestinationId}"), Integer.toString(districtManagerId)).replaceAll(Pattern.quote("{DestinationCode}"), "districtManager");
        }

        String purpose = "standard";
        if(defaultPhoto.booleanValue()){
            purpose = "default";
        }

        // The extension is fixed, and the dot is stripped before substitution, so the path segment
        // is always "jpg".
        String extention = ".jpg";

        url = url.replaceAll(Pattern.quote("{Purpose}"), purpose).replaceAll(Pattern.quote("{Extention}"), extention.replace(".", ""));

        return url;
    }

    /**
     * Marks this upload's queue entry ("path||storeNumber") as finished, wherever it stands in the
     * queue. Removing the item fires onItemRemoved, which decrements totalUploads.
     * It always returns true, so callers that use it mean "do not retry".
     */
    Boolean completeUpload()
    {
        if(file.exists()){
            file.delete();
        }

        // Locked because onStartCommand adds entries on the main thread while this runs on the
        // worker thread. Removing the item fires onItemRemoved synchronously inside the lock.
        synchronized (uploadQueue) {
            uploadQueue.removeItem(uploadQueue.indexOf(file.getPath() + "||" + storeNumber));
        }
        // Sends "done" for permanent failures as well as successes, because both end this upload.
        sendProgressBroadcast("done", 100);

        // The last upload time is stamped on every completion, including failures that will not be
        // retried.
        preferences.setLastUploadTime(System.currentTimeMillis());

        return true;
    }

    /**
     * Example: upload 2 of 5 with 3 retries pending gives "Uploading photos/signatures - 2 of 5 (3
     * pending). Tap for details."; the bracketed part is left out when the retry count is 0. The
     * text is only pushed on the builder path used from Android N.
     */
    void updateNotificationText()
    {
        String header = "Uploading photos/signatures - " + currentUpload + " of " + totalUploads + (app.getRetryCount() == 0 ? "" : " (" + app.getRetryCount() + " pending)") + ". Tap for details.";

        RemoteViews rv_t; if((rv_t = remoteViews) != null && notificationManager != null && notificationBuilder != null)
        {
            rv_t.setTextViewText(R.id.status_text, header);
            notificationManager.notify(ServiceStopper.uploadServiceId, notificationBuilder.build());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // preferences must be set before the early return, because onStartCommand and
        // handleWork read it even when uploads are disabled. If uploads are disabled, the other
        // fields stay null.
        preferences = WhiteGlovePreferences.getInstance(getApplicationContext());
        if(preferences.isUploadDisabled())
            return;

        // The counters start at zero for each service instance. The queue callbacks and handleWork
        // keep them in step from here on.
        lastProgress = 0;
        currentProgress = 0;
        totalUploads = 0;
        currentUpload = 0;

        app = ((WhiteGloveApp)getApplicationContext());

        uploadQueue = new ObservableList<String>();
        uploadQueue.listener = this;
        // The application gets a synchronized view of this same list, so the queue it sees holds
        // the entries this service adds and removes.
        app.setPendingUploads(Collections.synchronizedList(uploadQueue));

        uploadErrors = app.getRecentUploads();
        if (uploadErrors == null)
        {
            uploadErrors = new ArrayList<String>();
            app.setRecentUploads(Collections.synchronizedList(uploadErrors));
        }

        authManager = new SessionManager(this);
        result = new ErrorReporter();

        Intent intent = new Intent(this, UploadProgressDetailsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The ids live in static fields and are generated only while they still hold -1. Later
        // service instances reuse them, so their notifications replace earlier ones.
        if(ServiceStopper.uploadServiceId == -1) {
            ServiceStopper.uploadServiceId = UUID.randomUUID().hashCode();
        }

        // Tapping the ongoing notification opens the upload details screen.
        PendingIntent contentIntent = PendingIntent.getActivity(this, ServiceStopper.uploadServiceId, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // From Android N the notification uses a builder with a custom RemoteViews layout that
        // later calls update. Older versions get a plain Notification whose contentView is never
        // changed again.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
        {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                String channelId_t = "image_upload_service";
                String channelDescription_t = "White Glove is running a service in background";
                NotificationChannel channel_t = new NotificationChannel(channelId_t, channelDescription_t, NotificationManager.IMPORTANCE_LOW);
                channel_t.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                NotificationManager notificationManager_t = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager_t.createNotificationChannel(channel_t);

                notificationBuilder = new NotificationCompat.Builder(this, channelId_t);
            } else {
                notificationBuilder = new NotificationCompat.Builder(this);
            }

            notificationBuilder.setSmallIcon(R.drawable.stat_sys_upload);
            notificationBuilder.setTicker("Uploading photo");
            notificationBuilder.setWhen(System.currentTimeMillis());
            notificationBuilder.setOngoing(true);
            notificationBuilder.setContentIntent(contentIntent);

            remoteViews = new RemoteViews(getPackageName(), R.layout.upload_progress);
            remoteViews.setImageViewResource(R.id.status_icon, R.drawable.icon);

            notificationBuilder.setCustomContentView(remoteViews);

            // This built notification is the object that onItemAdded, onItemRemoved and onProgress
            // post again under the upload id.
            notification = notificationBuilder.build();
        }
        else
        {
            notification = new Notification(R.drawable.stat_sys_upload, "Uploading photo",
                    System.currentTimeMillis());
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notification.contentView = new RemoteViews(getPackageName(), R.layout.upload_progress);
            notification.contentIntent = contentIntent;
            notification.contentView.setImageViewResource(R.id.status_icon, R.drawable.icon);
        }

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The failure alert id is generated once in the same way, so it stays separate from the
        // progress notification id.
        if(ServiceStopper.uploadStatus == -1) {
            ServiceStopper.uploadStatus = UUID.randomUUID().hashCode();
        }
    }

    @Override
    public void onDestroy() {
        // Clears the flag UploadScheduler reads to know whether an upload service is active.
        UploadScheduler.uploadInProgress = false;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Enqueueing here, on the main thread, fires onItemAdded before the worker thread
        // processes the intent. That keeps totalUploads ahead of currentUpload. A file that no
        // longer exists has its pending row removed, and its intent is later dropped by the queue
        // check in handleWork.
        if(!preferences.isUploadDisabled())
        {
            // Only files that still exist are queued. A missing file has its pending row deleted
            // by path, and its intent is later skipped by the queue check in handleWork.
            if(new File(intent.getStringExtra("path")).exists())
            {
                synchronized (uploadQueue) {
                    uploadQueue.add(intent.getStringExtra("path") + "||" + intent.getStringExtra("storeNumber"));
                }
            }
            else
            {
                PhotoUploadStore ds = new PhotoUploadStore(this);
                ds.open();
                ds.deleteByPath(intent.getStringExtra("path"));
            }
        }

        super.onStartCommand(intent, flags, startId);
        // START_REDELIVER_INTENT asks the system to deliver the intent again if the process is
        // killed before the work finishes.
        return(START_REDELIVER_INTENT);
    }

    void uploadSignature(ApiClient io, String url)
    {
        // Clears status, label and error so handleWork reads only this request's outcome.
        result.reset();

        ParcelFileDescriptor fileDescriptor = null;
        InputStream inputStream = null;
        // The stored signature is decrypted into a sibling file with a "_clear" suffix. The
        // finally block deletes that copy after each attempt, whether it succeeded or failed.
        String targetFile = file.getAbsolutePath() + "_clear";
        File f = new File(targetFile);

        try
        {
            SessionManager saf = new SessionManager(this);
            saf.decryptFile(file.getAbsolutePath(), f.getAbsolutePath());

            BasicHttpParams httpParameters = new BasicHttpParams();
            // 120000 ms gives two minutes each for connecting and for waiting on socket reads.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
            HttpConnectionParams.setSoTimeout(httpParameters, 120000);

            HttpClient httpClient = new HttpRequestClient(io.getBaseUrl() + url,httpParameters);
            HttpPost httpPost = new HttpPost(io.getBaseUrl() + url);

            try
            {
                // The descriptor supplies the file size, which UploadProgressEntity uses to turn
                // bytes sent into a percentage for onProgress.
                fileDescriptor = getContentResolver().openFileDescriptor(Uri.fromFile(f), "r");
                inputStream = getContentResolver().openInputStream(Uri.fromFile(f));
                UploadProgressEntity entity = new UploadProgressEntity(inputStream, fileDescriptor.getStatSize());
                entity.setListener(this);

                httpPost.addHeader("WG_StoreNumber", storeNumber);
                httpPost.addHeader("WG_Title", sigTitle);
                httpPost.addHeader("WG_FirstName", sigFirstName);
                httpPost.addHeader("WG_LastName", sigLastName);
                httpPost.addHeader("WG_Date", sigStartTime);
                httpPost.addHeader("WG_SubExMenuConfig", String.valueOf(sigSubExMenu));
                httpPost.addHeader("WG_GoLive", String.valueOf(sigGoLive));
                httpPost.addHeader("WG_FranchiseePresent", String.valueOf(sigFranchiseePresent));
                // upload types 2..11 map to signature types 1..10
                int signatureType = 0;
                switch (uploadType)
                {
                    case 2:
                        signatureType = 1;
                        break;

                    case 3:
                        signatureType = 2;
                        break;

                    case 4:
                        signatureType = 3;
                        break;

                    case 5:
                        signatureType = 4;
                        break;

                    case 6:
                        signatureType = 5;
                        break;

                    case 7:
                        signatureType = 6;
                        break;

                    case 8:
                        signatureType = 7;
                        break;

                    case 9:
                        signatureType = 8;
                        break;

                    case 10:
                        signatureType = 9;
                        break;

                    case 11:
                        signatureType = 10;
                        break;
                }
                // Example: uploadType 5 sends WG_SignatureType 4. Any type outside 2 to 11,
                // including 1, sends 0.
                httpPost.addHeader("WG_SignatureType", String.valueOf(signatureType));
                httpPost.addHeader("WG_GoLiveEstimatedDate", sigGoLiveDate);
                httpPost.addHeader("WG_GuidebookUsed", String.valueOf(sigGuideBook));
                httpPost.addHeader("WG_FollowUpSheetProvided", String.valueOf(sigFollowUpSheet));
                httpPost.addHeader("WG_FranchiseePresentForRally", String.valueOf(sigFranchiseePresentTraining));
                httpPost.addHeader("WG_NumberOfAttendees", String.valueOf(sigAttendees));
                httpPost.addHeader("WG_NowTraining", sigNowTraining);
                httpPost.addHeader("WG_NowNumberOfAttendees", String.valueOf(sigNowAttendees));
                httpPost.addHeader("WG_CoachingGuidesReviewedandProvided", String.valueOf(sigGuideReviewed));
                httpPost.addHeader("WG_CoachingGuidesNumberOfAttendees", String.valueOf(sigGuideAttendees));
                httpPost.addHeader("WG_CoachingSession", sigCoachingSession);
                httpPost.addHeader("WG_CoachingSessionNumberOfAttendees", String.valueOf(sigCoachingSessionAttendees));

                // The inspection header is sent only when the intent carried an inspection id.
                if(sigInspectionId != -1) {
                    httpPost.addHeader("WG_InspectionId", String.valueOf(sigInspectionId));
                }

                // ApiClient's own headers are added after the signature headers and before the
                // body is attached.
                io.addHeaders(httpPost);

                httpPost.setEntity(entity);
                HttpResponse response = httpClient.execute(httpPost);

                int statusCode = response.getStatusLine().getStatusCode();
                // The status is stored whatever it is. handleWork, not this method, decides what
                // each code means.
                result.errorCode = statusCode;

                HttpEntity resEntity = response.getEntity();
                if (resEntity != null) {
                    // Control characters are stripped so the body parses as JSON in handleWork.
                    String content = EntityUtils.toString(resEntity).replaceAll("\\p{C}", "");
                    result.label = content;
                }
            }
            catch (Exception e)
            {
                // Every failure is stored with status -1, which handleWork treats as retryable.
                result.setError(e,"server",-1);
            }
        }
        catch (Exception e)
        {
            result.setError(e,"server",-1);
        }
        finally
        {
            // Deleting the decrypted copy first leaves only the stored original on disk; the
            // streams are closed after that.
            f.delete();

            try
            {
                if (inputStream != null)
                    inputStream.close();
            }
            catch(IOException ex)
            {
                ex.printStackTrace();
            }

            try
            {
                if (fileDescriptor != null)
                    fileDescriptor.close();
            }
            catch(IOException ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Fires when completeUpload removes an entry. While the application holds a failure name, the
     * failed-state text is shown instead of the normal header.
     */
    @Override
    public void onItemRemoved() {
        totalUploads--;

        if(!app.getUploadFailure().equals(""))
        {
            showUploadFailed(app.getUploadFailure());
        }
        else
        {
            updateNotificationText();
            notificationManager.notify(ServiceStopper.uploadServiceId, notification);
        }
    }

    /**
     * Sends the file as it is stored, unlike signatures, which are decrypted first. Timeouts,
     * headers and status handling match uploadSignature.
     */
    void uploadPhoto(ApiClient io, String url)
    {
        result.reset();

        ParcelFileDescriptor fileDescriptor = null;
        InputStream inputStream = null;

        try
        {
            BasicHttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
            HttpConnectionParams.setSoTimeout(httpParameters, 120000);

            HttpClient httpClient = new HttpRequestClient(io.getBaseUrl() + url,httpParameters);
            HttpPost httpPost = new HttpPost(io.getBaseUrl() + url);

            try
            {
                fileDescriptor = getContentResolver().openFileDescriptor(Uri.fromFile(file), "r");
                inputStream = getContentResolver().openInputStream(Uri.fromFile(file));
                UploadProgressEntity entity = new UploadProgressEntity(inputStream, fileDescriptor.getStatSize());

                entity.setListener(this);
                // The two formats give a readable date for the description and a compact one for
                // the name. Example with store 123: "<role> 123 photo taken on: MM/dd/yyyy" and
                // "<role>_123_MMddyyyy", where <role> is photoEditType.
                SimpleDateFormat formatter1 = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                SimpleDateFormat formatter2 = new SimpleDateFormat("MMddyyyy", Locale.US);
                Calendar calendar = Calendar.getInstance();
                Date currentLocalTime = calendar.getTime();

                httpPost.addHeader("ImageDescription", photoEditType + " " + storeNumber + " photo taken on: " + formatter1.format(currentLocalTime));
                httpPost.addHeader("ImageName", photoEditType + "_" + storeNumber + "_" + formatter2.format(currentLocalTime));

                io.addHeaders(httpPost);

                httpPost.setEntity(entity);
                HttpResponse response = httpClient.execute(httpPost);

                int statusCode = response.getStatusLine().getStatusCode();
                // A non-200 status is stored as is. Only exceptions produce the -1 that handleWork
                // retries.
                result.errorCode = statusCode;

                HttpEntity resEntity = response.getEntity();
                if (resEntity != null) {
                    String content = EntityUtils.toString(resEntity).replaceAll("\\p{C}", "");
                    result.label = content;
                }
            }
            catch (Exception e)
            {
                result.setError(e,"server",-1);
            }
        }
        catch (Exception e)
        {
            result.setError(e,"server",-1);
        }
        finally
        {
            try
            {
                if (inputStream != null)
                    inputStream.close();
            }
            catch(IOException ex)
            {
                ex.printStackTrace();
            }

            try
            {
                if (fileDescriptor != null)
                    fileDescriptor.close();
            }
            catch(IOException ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Fires when onStartCommand queues an entry, raising the total before the worker reaches that
     * intent.
     */
    @Override
    public void onItemAdded() {
        totalUploads++;

        if(!app.getUploadFailure().equals(""))
        {
            showUploadFailed(app.getUploadFailure());
        }
        else
        {
            updateNotificationText();
            notificationManager.notify(ServiceStopper.uploadServiceId, notification);
        }
    }

    /**
     * The status is one of "done", "error" or "progress", sent as a local broadcast within the app
     * process.
     */
    void sendProgressBroadcast(String status, int progress)
    {
        Intent intent = new Intent();
        intent.setAction("com.bridabex.whiteglove.UploadProgressDetailsActivity.action.UPLOAD_PROGRESS_DETAILS");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("status", status);
        intent.putExtra("progress", progress);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Records the failed name in the application so the next queue callbacks keep showing failed
     * state until onProgress clears it. The progress bar is switched to indeterminate mode.
     */
    void showUploadFailed(String file)
    {
        app.setUploadFailure(file);

        // The "Retrying in 10 min" text matches the 600000 ms alarm set on the retry path in
        // handleWork.
        String header = "Uploading photo/signature " + currentUpload + " of " + totalUploads + (app.getRetryCount() == 0 ? "" : " (" + app.getRetryCount() + " pending)") + " failed. Retrying in 10 min... Tap for details.";
        RemoteViews rv_t; if((rv_t = remoteViews) != null && notificationManager != null && notificationBuilder != null)
        {
            rv_t.setTextViewText(R.id.status_text, header);
            remoteViews.setProgressBar(R.id.status_progress, 100, 100, true);
            notificationManager.notify(ServiceStopper.uploadServiceId, notificationBuilder.build());
        }

        sendProgressBroadcast("error", 100);
    }

    @Override
    public void onProgress(int progress)
    {
        // Any progress counts as the upload moving again, so the failure marker is cleared for
        // later queue callbacks.
        app.setUploadFailure("");

        // At 100 percent on the last queued upload the progress notification is removed rather
        // than updated.
        if(progress == 100 && currentUpload == totalUploads)
        {
            notificationManager.cancel(ServiceStopper.uploadServiceId);
        }
        else
        {
            currentTime = Calendar.getInstance();

            // Both limits must hold. Example: last refresh at 20 percent; a callback 800 ms later
            // at 24 is skipped, and one at 25 refreshes the notification and broadcasts
            // "progress".
            if(((currentTime.getTimeInMillis() - lastUpdateTime.getTimeInMillis()) > 500) && ((progress - lastProgress) >= 5))
            {
                updateNotificationText();
                RemoteViews rv_t; if((rv_t = remoteViews) != null && notificationManager != null && notificationBuilder != null)
                {
                    rv_t.setProgressBar(R.id.status_progress, 100, progress, false);
                    notificationManager.notify(ServiceStopper.uploadServiceId, notificationBuilder.build());
                }

                notificationManager.notify(ServiceStopper.uploadServiceId, notification);

                // Moving the baseline only when a refresh happens means skipped callbacks keep
                // adding up toward the next threshold.
                lastUpdateTime = Calendar.getInstance();
                lastProgress = progress;

                sendProgressBroadcast("progress", progress);
            }
        }
    }
}
