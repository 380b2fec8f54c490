/*
 * When the nearby-restaurants progress dialog is cancelled, asks the held task to cancel without
 * interrupting a background thread that is already running.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.content.DialogInterface;

class RestaurantsCancelListener implements DialogInterface.OnCancelListener { 
    final NearbyRestaurantsTask task;
    
    RestaurantsCancelListener(NearbyRestaurantsTask task) { this.task = task; }

    public void onCancel(DialogInterface dialog) { 
        this.task.cancel(false);
    }
}
