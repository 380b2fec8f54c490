/*
 * Clears the location tracker's notification and records a persisted crash flag when a thread dies
 * from an uncaught exception, then passes the exception to whichever handler was the default when
 * this one was built. The constructor captures that earlier default, so it must run before this
 * handler is installed.
 */
package com.bridabex.whiteglove;

import android.app.NotificationManager;
import android.content.Context;

import androidx.core.content.ContextCompat;

import com.bridabex.whiteglove.business.locator.LocationTracker;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;

public class CrashHandler implements Thread.UncaughtExceptionHandler{

    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler(Context context)
    {
        this.context=context;
        this.defaultHandler= Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable)
    {
        Context context= this.context;
        NotificationManager notificationManager = ContextCompat.getSystemService(context, NotificationManager.class);
        int notificationId = LocationTracker.notificationId;
        // Cancelling by the tracker's own id removes its notification, which would otherwise stay
        // visible after the process dies.
        notificationManager.cancel(notificationId);
        WhiteGlovePreferences whiteGlovePreferences= WhiteGlovePreferences.getInstance(this.context);
        whiteGlovePreferences.setCrashExist(true);
        defaultHandler.uncaughtException(thread,throwable);
    }
}
