/*
 * Base for IntentService jobs that keep the CPU awake and run in the foreground while working.
 * Callers start a subclass through startWakefulService or startWakefulServiceByClass, which take a
 * hold on a partial wake lock shared by all subclasses in the process. onStartCommand adds a hold
 * only when needed, and onHandleIntent promotes the service to the foreground, runs handleWork on
 * the worker thread, then releases one hold. Intents are redelivered if the process dies before
 * handling ends.
 */
package com.bridabex.whiteglove.bl.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import kotlin.jvm.internal.Intrinsics;

import com.crashlytics.android.Crashlytics;
import com.bridabex.whiteglove.R;

public abstract class WakefulIntentService extends IntentService {
    protected abstract void handleWork(Intent intent);
    /**
     * Created lazily once per process and shared by every subclass; volatile so other threads see
     * the assigned instance.
     */
    private static volatile PowerManager.WakeLock wakeLock;

    public WakefulIntentService(String name) {
        super(name);
        // Together with returning START_REDELIVER_INTENT, a killed process gets the unfinished
        // intent back on restart.
        setIntentRedelivery(true);
    }

    synchronized private static PowerManager.WakeLock getWakeLock(Context context) {
        if (wakeLock == null) {
            PowerManager mgr = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"com.commonsware.cwac.wakeful.WakefulIntentService:WakefulIntentService");
            // Reference counted: each acquire adds a hold and each release drops one, so the CPU
            // stays awake until every start has been matched.
            wakeLock.setReferenceCounted(true);
        }
        return (wakeLock);
    }

    protected Notification createNotification() {
        NotificationCompat.Builder builder;
        // From API 26 notifications need a channel; creating one again with the same id does not
        // add a duplicate.
        if (Build.VERSION.SDK_INT >= 26) {
            String CHANNEL_ID = "wakeful_service";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "White Glove is running a service in background",
                    NotificationManager.IMPORTANCE_LOW);

            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);

            builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        } else {
            builder = new NotificationCompat.Builder(this, (String) null);
        }

        builder.setOngoing(true)
                .setContentTitle("White Glove")
                .setContentText("White Glove is running a service in background")
                .setSmallIcon(R.drawable.small_icon_flat)
                .setTicker("White Glove is running a service in background")
                .setWhen(System.currentTimeMillis());

        if (Build.VERSION.SDK_INT >= 21) {
            builder.setColor(getResources().getColor(R.color.dark_blue));
        }

        return (builder.build());
    }

    @Override
    final protected void onHandleIntent(Intent intent) {
        try {
            Intrinsics.checkParameterIsNotNull("WakefulIntentService", "tag");
            Intrinsics.checkParameterIsNotNull("starting foreground", "message");
            Crashlytics.log(3, "WakefulIntentService", "starting foreground");
            // A service launched with startForegroundService must call startForeground soon after
            // starting, so this runs before any work.
            startForeground(7734, createNotification());

            handleWork(intent);
        }
        finally {
            PowerManager.WakeLock lock = getWakeLock(this.getApplicationContext());
            // isHeld avoids releasing a lock with no holds left, which throws; any other throw is
            // swallowed so the finally block completes.
            if (lock.isHeld()) {
                try {
                    lock.release();
                }
                catch (Throwable t) {
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PowerManager.WakeLock lock = getWakeLock(this.getApplicationContext());

        // A hold already taken by startWakefulService is not taken twice; a redelivered intent,
        // whose earlier hold was lost with the old process, or a start without the helpers, takes
        // one here.
        if (!lock.isHeld() || (flags & START_FLAG_REDELIVERY) != 0) {
            lock.acquire();
        }

        super.onStartCommand(intent, flags, startId);

        return (START_REDELIVER_INTENT);
    }

    public static void startWakefulService(Context context, Intent intent) {
        getWakeLock(context.getApplicationContext()).acquire();
        ContextCompat.startForegroundService(context, intent);
    }

    public static void startWakefulServiceByClass(Context context, Class<?> clsService) {
        Intent intent = new Intent(context, clsService);
        getWakeLock(context.getApplicationContext()).acquire();
        ContextCompat.startForegroundService(context, intent);
    }
}
