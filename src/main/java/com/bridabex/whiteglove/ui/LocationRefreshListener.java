/*
 * On any dialog click, whichever button it was, starts an AvailableActivitiesTask with the flag
 * false.
 */
package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;

import com.bridabex.whiteglove.bl.tasks.AvailableActivitiesTask;

class LocationRefreshListener implements DialogInterface.OnClickListener {
    final TimeSheetsFragment fragment;

    LocationRefreshListener(TimeSheetsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The context comes from the fragment's hours chronometer, so the fragment's views must
        // exist when the dialog is clicked.
        AvailableActivitiesTask task = new AvailableActivitiesTask(fragment.hoursChronometer.getContext(), false);
        task.execute();
    }
}
