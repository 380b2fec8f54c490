/*
 * Opens the overtime alarm screen with type "doubletime", sharing the activity that also shows
 * overtime and break reminders; flagged as a new task from the receiver context.
 */
package com.bridabex.whiteglove.bl.applevelreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bridabex.whiteglove.ui.OverTimeAlarmActivity;

public class DoubleTimeWarnReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent owIntent = new Intent(context, OverTimeAlarmActivity.class);
		owIntent.putExtra("type", "doubletime");
		owIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(owIntent);
	}
}
