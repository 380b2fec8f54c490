/*
 * Opens the overtime alarm screen with type "break", the same activity other receivers open with
 * "overtime" and "doubletime"; flagged as a new task from the receiver context.
 */
package com.bridabex.whiteglove.bl.applevelreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bridabex.whiteglove.ui.OverTimeAlarmActivity;

public class BreakReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent breakIntent = new Intent(context, OverTimeAlarmActivity.class);
		breakIntent.putExtra("type", "break");
		breakIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(breakIntent);
	}
}
