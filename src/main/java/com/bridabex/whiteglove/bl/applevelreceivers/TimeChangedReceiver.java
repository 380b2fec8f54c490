/*
 * Starts the time change validation service through the wakeful starter on each broadcast, passing
 * the application context rather than the short-lived receiver context.
 */
package com.bridabex.whiteglove.bl.applevelreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bridabex.whiteglove.bl.services.TimeChangeValidationService;
import com.bridabex.whiteglove.bl.services.WakefulIntentService;

public class TimeChangedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		WakefulIntentService.startWakefulServiceByClass(context.getApplicationContext(), TimeChangeValidationService.class);
	}
}
