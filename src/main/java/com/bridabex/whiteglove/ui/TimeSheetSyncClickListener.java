/*
 * Dialog button handler that builds an AvailableActivitiesTask for the context of the activity's
 * btnActivity, with false as its second argument, and executes it.
 */
package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;

import com.bridabex.whiteglove.bl.tasks.AvailableActivitiesTask;

class TimeSheetSyncClickListener implements DialogInterface.OnClickListener {
    final TimeSheetManualTimeOffActivity timeSheetActivity;

    TimeSheetSyncClickListener(final TimeSheetManualTimeOffActivity activity) {
        this.timeSheetActivity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        final AvailableActivitiesTask task = new AvailableActivitiesTask(
                this.timeSheetActivity.btnActivity.getContext(), false);
        // A new task object is built for each click.
        task.execute();
    }
}
