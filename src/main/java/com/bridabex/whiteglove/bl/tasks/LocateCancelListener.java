/*
 * When the locate progress dialog is cancelled, asks the held LocateRestaurantTask to cancel
 * without interrupting a background thread that is already running.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.content.DialogInterface;

class LocateCancelListener implements DialogInterface.OnCancelListener { 
    final LocateRestaurantTask task;
    
    LocateCancelListener(LocateRestaurantTask task) { this.task = task; }

    public void onCancel(DialogInterface dialog) { 
        this.task.cancel(false);
    }
}
