/*
 * Asks the pending photo upload service to stop, by local broadcast from API 26 and by stopService
 * below it, and holds three upload values shared by the whole process.
 */
package com.bridabex.whiteglove.bl.services;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class ServiceStopper {
    /**
     * Public and static, so every caller in the process reads and writes the same values, which
     * all start at -1.
     */
    public static int uploadServiceId = -1;
    public static int uploadStatus = -1;
    public static int uploadRetryCount = -1;

    public void stopPendingPhotoUploadService(Context context) {
        if(Build.VERSION.SDK_INT>=26) {
            Context tempContext = context.getApplicationContext();
            LocalBroadcastManager.getInstance(tempContext).sendBroadcast(new Intent(PendingPhotoUploadService.STOP_ACTION));
        } else {
            Context tempContext = context.getApplicationContext();
            Intent stopService = new Intent(tempContext, PendingPhotoUploadService.class);
            // The intent names the component via the application context; stopping through the
            // given context resolves the same service.
            context.stopService(stopService);
        }
    }
}
