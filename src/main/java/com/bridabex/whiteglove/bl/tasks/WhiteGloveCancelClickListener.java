/*
 * Cancel-button handler for a RestaurantLoadTask dialog. It cancels the dialog, then, if the
 * task's Activity is a live WhiteGloveActivity with a calendar fragment, restores the fragment's
 * saved date. A gone, destroyed or other Activity, or a null fragment, means only the dialog is
 * cancelled.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.app.Activity;
import android.content.DialogInterface;

import com.bridabex.whiteglove.ui.CalendarFragment;
import com.bridabex.whiteglove.ui.WhiteGloveActivity;

class WhiteGloveCancelClickListener implements DialogInterface.OnClickListener {
	final RestaurantLoadTask task;

		WhiteGloveCancelClickListener(RestaurantLoadTask  task) {
			this.task = task;		
		}
	
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
			
			Activity activity = task.activityRef.get();
			if (activity != null && activity instanceof WhiteGloveActivity) {
				WhiteGloveActivity typedActivity = (WhiteGloveActivity) activity; 
				if (!typedActivity.destroyed)
				{
					CalendarFragment fragment = typedActivity.calendarFragment;					
					if (fragment != null)									
					{						
						fragment.restoreSavedDate();
					}	
				}
			}
			
		}
	}
