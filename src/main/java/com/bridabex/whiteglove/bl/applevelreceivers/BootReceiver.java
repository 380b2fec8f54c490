/*
 * On the boot-completed broadcast, restores the app's scheduled work: if an fc id is stored, it
 * starts the location service and re-arms workday alarms when the tracker says tracking is
 * required, then schedules three syncs. Which alarms are re-armed depends on state: with tracking
 * on, the overtime, double-time, warning and break-not-taken alarms are armed; otherwise, being on
 * break or lunch arms the two break alarms.
 */
package com.bridabex.whiteglove.bl.applevelreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.bridabex.whiteglove.logic.JsonCache;
import com.bridabex.whiteglove.logic.StoreProfileSyncer;
import com.bridabex.whiteglove.logic.TimeTrackEntry;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;
import com.bridabex.whiteglove.logic.WorkdayManager;
import com.bridabex.whiteglove.business.locator.LocationTracker;

public class BootReceiver extends BroadcastReceiver {
	private static String TAG = "BootReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		
        // Any other action delivered here is ignored.
        if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
    		Crashlytics.log(Log.DEBUG, TAG, "Entered onReceive");
    		
    		WhiteGlovePreferences prefs = WhiteGlovePreferences.getInstance(context.getApplicationContext());
    		
    		// A stored fc id of -1 ends handling here, so no alarms or syncs are scheduled.
    		if (prefs.getFcId() == -1)
    			return;

			WorkdayManager wMan = new WorkdayManager(context);
			LocationTracker loc = new LocationTracker(context);
			// Alarms depend on this check, but the three syncs below are scheduled either way.
			if (loc.isTrackingRequired()) {
				loc.startLocationService();
				if (prefs.getTrackingON()) {
					wMan.scheduleDoubleTimeAlarms();
					wMan.scheduleOverTimeAlarm(-1);
					
					wMan.scheduleWarnDAOverTimeAlarm();
					wMan.scheduleWarnDADoubleTimeAlarm();
					wMan.scheduleBreakNotTakenAlarm();
				}else if(wMan.isOnBreakOrLunch()) {
					wMan.scheduleBreakAlarm();
					wMan.scheduleBreakLogOutAlarm();
				}
			}

			// The arguments work out to 60 * 1000 = 60000 here and 2 * 60 * 1000 = 120000 for the
			// store profile sync.
			new TimeTrackEntry(context).scheduleSync(60 * 1000);	
			new StoreProfileSyncer(context).scheduleSync(2 * 60 * 1000);
			new JsonCache(context).scheduleSync(-1);
        }
	}
}
