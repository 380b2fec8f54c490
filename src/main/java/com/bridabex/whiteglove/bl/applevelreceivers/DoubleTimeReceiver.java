/*
 * Opens the double-time alarm screen with no type extra, unlike the break log-out receiver, which
 * opens it with type "break"; flagged as a new task.
 */
package com.bridabex.whiteglove.bl.applevelreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bridabex.whiteglove.ui.DoubleTimeAlarmActivity;

public class DoubleTimeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent dtIntent = new Intent(context, DoubleTimeAlarmActivity.class);
		dtIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(dtIntent);
	}
}
