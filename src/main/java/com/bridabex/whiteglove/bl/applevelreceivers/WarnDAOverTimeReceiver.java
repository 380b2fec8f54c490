/*
 * On its broadcast, sends an "Overtime" notification by mail and by SMS through WorkdayManager on
 * an AsyncTask background thread, then records in preferences that the overtime notice fired.
 */
package com.bridabex.whiteglove.bl.applevelreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.bridabex.whiteglove.logic.WhiteGlovePreferences;
import com.bridabex.whiteglove.logic.WorkdayManager;

public class WarnDAOverTimeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		(new OverTimeWarnTask(context)).execute();
		
	}
	
	/**
	 * The preference flag is set only after both send calls return without throwing.
	 */
	private class OverTimeWarnTask extends AsyncTask<Void, Void, Void> {
		Context context;
		
		public OverTimeWarnTask(Context ctx) {
			this.context = ctx;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			WorkdayManager wMan = new WorkdayManager(context);
			wMan.sendNotificationMail("Overtime");
			wMan.sendNotificationSms("Overtime");
			
			WhiteGlovePreferences.getInstance(context.getApplicationContext()).setNotifyDAWhenOvertimeReachFired(true);
			
			return null;
		}
	}
}
