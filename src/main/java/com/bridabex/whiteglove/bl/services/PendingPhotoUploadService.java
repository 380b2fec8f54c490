/*
 * Keeps a foreground service with an ongoing notification saying photo uploads are pending;
 * tapping it opens the upload progress screen. The notification id lives in a static field of
 * ServiceStopper, set once to a random value, and the same value serves for notify,
 * startForeground, the pending intent's request code and the cancel in onDestroy. A local
 * broadcast with STOP_ACTION reaches a StopForegroundReceiver that is registered in onCreate and
 * removed in onDestroy.
 */
package com.bridabex.whiteglove.bl.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.ui.UploadProgressDetailsActivity;

import java.util.UUID;

public class PendingPhotoUploadService extends Service {

  /**
   * Action that the receiver registered in onCreate listens for through LocalBroadcastManager.
   */
  public static String STOP_ACTION = "STOP_PHOTO_UPLOAD_SERVICE";
  Notification notification;
  NotificationManager notificationManager;
  private BroadcastReceiver stopReceiver = new StopForegroundReceiver(this);

  @Override public void onCreate() {
    LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(stopReceiver, new IntentFilter(STOP_ACTION));
    // -1 means unset; the random value is then kept for later starts, so each start replaces the
    // same notification instead of adding another.
    if (ServiceStopper.uploadRetryCount == -1)
      ServiceStopper.uploadRetryCount = UUID.randomUUID().hashCode();
  }

  @Override public void onDestroy() {
    LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(stopReceiver);
    if (notificationManager != null)
      notificationManager.cancel(ServiceStopper.uploadRetryCount);
  }

  @Override public int onStartCommand(Intent intent, int flags, int startId) {
    Intent clickIntent = new Intent(this, UploadProgressDetailsActivity.class);
    clickIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    // FLAG_CANCEL_CURRENT drops any earlier pending intent with the same request code, so a tap
    // always uses the intent built here.
    PendingIntent pendingIntent = PendingIntent.getActivity(this, ServiceStopper.uploadRetryCount, clickIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    final NotificationCompat.Builder notificationBuilder;
    notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    // Notification channels exist from Android O on; registering the channel again on each start
    // is allowed and reuses the same id.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      int importance = NotificationManager.IMPORTANCE_LOW;
      NotificationChannel notificationChannel = new NotificationChannel("pending_photo_upload_service", "White Glove is running a service in background", importance);
      notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
      notificationManager.createNotificationChannel(notificationChannel);
      notificationBuilder = new NotificationCompat.Builder(this, "pending_photo_upload_service");
    } else {
      // Before O the builder takes no channel, so null is passed.
      notificationBuilder = new NotificationCompat.Builder(this, (String) null);
    }
    notificationBuilder.setOngoing(true).setContentTitle("White Glove").setContentIntent(pendingIntent).setContentText("Pending photo uploads. Tap for details.").setSmallIcon(R.drawable.small_icon_flat).setWhen(System.currentTimeMillis());
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      notificationBuilder.setColor(getResources().getColor(R.color.dark_blue));
    }
    RemoteViews notificationView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.working_hours);
    notificationView.setImageViewResource(R.id.status_icon, R.drawable.icon);
    notificationView.setTextViewText(R.id.status_text, "Pending photo uploads. Tap for details.");
    // setCustomContentView exists from Android N on; older releases need the view set on the built
    // notification's contentView field instead.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      notificationBuilder.setCustomContentView(notificationView);
      notification = notificationBuilder.build();
    } else {
      notification = notificationBuilder.build();
      notification.contentView = notificationView;
    }
    notificationManager.notify(ServiceStopper.uploadRetryCount, notification);
    // Using the same id as notify makes the posted notification the service's foreground
    // notification; START_STICKY asks the system to recreate the service if it is killed.
    startForeground(ServiceStopper.uploadRetryCount, notification);
    return START_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
