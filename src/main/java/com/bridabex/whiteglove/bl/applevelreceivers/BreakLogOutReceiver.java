/*
 * Opens the double-time alarm screen with type "break" when its broadcast arrives; the new-task
 * flag is needed because a receiver's context is not an activity.
 */
package com.bridabex.whiteglove.bl.applevelreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bridabex.whiteglove.ui.DoubleTimeAlarmActivity;

public class BreakLogOutReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent dtIntent = new Intent(context, DoubleTimeAlarmActivity.class);
		dtIntent.putExtra("type", "break");
		dtIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(dtIntent);
	}
}
