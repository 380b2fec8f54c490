/*
 * Hands each start to UploadScheduler, which uploads pending photos on the wakeful worker thread.
 */
package com.bridabex.whiteglove.bl.services;

import android.content.Intent;

import com.bridabex.whiteglove.logic.UploadScheduler;

/**
 * Service which triggers the upload of pending photos.
 */
public class PhotoUploadSyncService extends WakefulIntentService {

    public PhotoUploadSyncService() {
        super("PhotoUploadSyncService");
    }

    @Override
    protected void handleWork(Intent intent) {
        new UploadScheduler(this).uploadPending();
    }
}
