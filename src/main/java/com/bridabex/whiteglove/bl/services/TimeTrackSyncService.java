/*
 * Runs TimeTrackEntry's sync of pending time tracking entries on the wakeful worker thread.
 */
package com.bridabex.whiteglove.bl.services;

import android.content.Intent;

import com.bridabex.whiteglove.logic.TimeTrackEntry;

/**
 * Service which syncs pending time tracking entries.
 */
public class TimeTrackSyncService extends WakefulIntentService {

    public TimeTrackSyncService() {
        super("TimeTrackSyncService");
    }

    @Override
    protected void handleWork(Intent intent) {
        new TimeTrackEntry(this).syncPendingEntries();
    }
}
