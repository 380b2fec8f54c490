/*
 * Opens the break-not-taken alarm screen on each broadcast, with the new-task flag that starting
 * an activity from a non-activity receiver context requires.
 */
package com.bridabex.whiteglove.bl.applevelreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bridabex.whiteglove.ui.BreakNotTakenAlarmActivity;

public class BreakNotTakenReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent ontIntent = new Intent(context, BreakNotTakenAlarmActivity.class);
		ontIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(ontIntent);
	}
}
