/*
 * Hands each broadcast to the photo upload sync service through WakefulIntentService's wakeful
 * start, and does no sync work inside the receiver itself.
 */
package com.bridabex.whiteglove.bl.applevelreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bridabex.whiteglove.bl.services.PhotoUploadSyncService;
import com.bridabex.whiteglove.bl.services.WakefulIntentService;

public class PhotoUploadSyncReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		WakefulIntentService.startWakefulServiceByClass(context, PhotoUploadSyncService.class);
	}
}
