/*
 * Dialog button handler that builds an AvailableActivitiesTask for the context of the weekly
 * activity's btnActivity, with false as its second argument, and executes it.
 */
package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;

import com.bridabex.whiteglove.bl.tasks.AvailableActivitiesTask;

class TimeSheetWeekSyncClickListener implements DialogInterface.OnClickListener {
    final TimeSheetManualTimeOffWeekActivity timeSheetWeekActivity;

    TimeSheetWeekSyncClickListener(final TimeSheetManualTimeOffWeekActivity activity) {
        this.timeSheetWeekActivity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        final AvailableActivitiesTask task = new AvailableActivitiesTask(
                this.timeSheetWeekActivity.btnActivity.getContext(), false);
        // A new task object is built for each click.
        task.execute();
    }
}
