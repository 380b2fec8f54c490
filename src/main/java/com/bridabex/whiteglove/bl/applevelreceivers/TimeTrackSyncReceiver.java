/*
 * Hands each broadcast to the time track sync service through WakefulIntentService's wakeful
 * start, with no work done in the receiver.
 */
package com.bridabex.whiteglove.bl.applevelreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bridabex.whiteglove.bl.services.TimeTrackSyncService;
import com.bridabex.whiteglove.bl.services.WakefulIntentService;

public class TimeTrackSyncReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		WakefulIntentService.startWakefulServiceByClass(context, TimeTrackSyncService.class);
	}
}
