/*
 * Runs StoreProfileSyncer on the wakeful worker thread to sync the consultant's store profiles.
 */
package com.bridabex.whiteglove.bl.services;

import android.content.Intent;

import com.bridabex.whiteglove.logic.StoreProfileSyncer;

/**
 * Service which syncs the field consultant's store profiles.
 */
public class StoreProfileSyncService extends WakefulIntentService {

    public StoreProfileSyncService() {
        super("StoreProfileSyncService");
    }

    @Override
    protected void handleWork(Intent intent) {
        new StoreProfileSyncer(this).syncStores();
    }
}
