/*
 * Starts the month JSON caching service through the wakeful starter, unless the current month is
 * already cached or a cache sync is already in progress.
 */
package com.bridabex.whiteglove.bl.applevelreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bridabex.whiteglove.logic.JsonCache;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;
import com.bridabex.whiteglove.bl.services.CacheJsonForMonthService;
import com.bridabex.whiteglove.bl.services.WakefulIntentService;

public class JsonCacheSyncReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		WhiteGlovePreferences prefs = WhiteGlovePreferences.getInstance(context.getApplicationContext());
		JsonCache cache = new JsonCache(context);
		// Nothing happens when the stored last-cached month key matches the current month key; the
		// shared static syncing flag also blocks a second start while a sync is running.
		if(prefs.getJsonMonthLastCache().equals(cache.currentMonthKey())){
			return;
		}else if(JsonCache.syncing){
			return;
		}
		
		Intent dtIntent = new Intent(context.getApplicationContext(), CacheJsonForMonthService.class);
		dtIntent.putExtra("identifier", "");

		WakefulIntentService.startWakefulService(context.getApplicationContext(), dtIntent);
	}
}
