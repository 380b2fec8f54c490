package com.bridabex.whiteglove.bl.applevelreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bridabex.whiteglove.ui.OverTimeAlarmActivity;

/**
 * Shows the overtime alarm screen with type "overtime" when the overtime alarm fires.
 */
public class OverTimeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent otIntent = new Intent(context, OverTimeAlarmActivity.class);
		otIntent.putExtra("type", "overtime");
		// NEW_TASK is required to start an activity from a receiver.
		otIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(otIntent);
	}
}
