/*
 * Broadcast receiver bound to one PendingPhotoUploadService that, on any intent it gets, takes
 * that service out of the foreground; passing true also removes its notification.
 */
package com.bridabex.whiteglove.bl.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class StopForegroundReceiver extends BroadcastReceiver {
    final PendingPhotoUploadService service;

    StopForegroundReceiver(PendingPhotoUploadService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        service.stopForeground(true);
    }
}
