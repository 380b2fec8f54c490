/*
 * A button click starts an AvailableActivitiesTask on the activity button's context, with false as
 * its flag and an empty Void array as its parameters.
 */
package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;

import com.bridabex.whiteglove.bl.tasks.AvailableActivitiesTask;

class ManualLoadTaskListener implements DialogInterface.OnClickListener {
    final TimeSheetManualChangeActivity activity;

    ManualLoadTaskListener(TimeSheetManualChangeActivity manualChange) {
        this.activity = manualChange;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        new AvailableActivitiesTask(this.activity.activityButton.getContext(), false).execute(new Void[0]);
    }
}
