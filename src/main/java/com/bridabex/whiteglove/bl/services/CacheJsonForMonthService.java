/*
 * Runs a JSON cache sync on a background wakeful worker for the identifier passed in the intent.
 */
package com.bridabex.whiteglove.bl.services;

import android.content.Intent;

import com.bridabex.whiteglove.logic.JsonCache;
import com.bridabex.whiteglove.core.ErrorReporter;

public class CacheJsonForMonthService extends WakefulIntentService {

    public CacheJsonForMonthService() {
        super("CacheJsonForMonthService");
    }

    @Override
    protected void handleWork(Intent intent) {
        // The flag is static and shared by every JsonCache, so it is cleared first; otherwise a
        // cancellation left from an earlier run could stop this sync.
        JsonCache.cancelled = false;
        String identifier = intent.getStringExtra("identifier");
        ErrorReporter errorReporter = new ErrorReporter();
        JsonCache jsonCache = new JsonCache(this);
        jsonCache.identifier = identifier;
        jsonCache.sync(errorReporter);
    }

}
