/*
 * Made with the RestaurantSearchTask it cancels and forwards a dialog cancel to it; AsyncTask then
 * delivers onCancelled rather than onPostExecute once doInBackground ends.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.content.DialogInterface;

/**
 * Cancels the search task when its progress dialog is cancelled; false lets the location wait loop
 * notice via isCancelled instead of being interrupted.
 */
class RestaurantSearchCancelListener implements DialogInterface.OnCancelListener {

    final RestaurantSearchTask task;

    RestaurantSearchCancelListener(RestaurantSearchTask task){
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        this.task.cancel(false);
    }
}
