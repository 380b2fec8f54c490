/*
 * On its broadcast, sends a "Double time" notification by mail and by SMS through WorkdayManager
 * on an AsyncTask background thread, then records in preferences that the double-time notice
 * fired.
 */
package com.bridabex.whiteglove.bl.applevelreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.bridabex.whiteglove.logic.WhiteGlovePreferences;
import com.bridabex.whiteglove.logic.WorkdayManager;

public class WarnDADoubleTimeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		(new DoubleTimeWarnTask(context)).execute();
	}
	
	/**
	 * The preference flag is written only after both send calls return without throwing.
	 */
	private class DoubleTimeWarnTask extends AsyncTask<Void, Void, Void>{

		Context context;
		
		public DoubleTimeWarnTask(Context ctx){
			this.context = ctx;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			WorkdayManager wMan = new WorkdayManager(context);
			wMan.sendNotificationMail("Double time");
			wMan.sendNotificationSms("Double time");
			
			WhiteGlovePreferences.getInstance(context.getApplicationContext()).setNotifyDAWhenDoubletimeReachFired(true);
			
			return null;
		}
		
	}
}
