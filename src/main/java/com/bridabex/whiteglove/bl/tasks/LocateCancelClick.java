/*
 * Cancels the locate progress dialog on a button click, which fires its cancel listener; the task
 * argument is ignored.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.content.DialogInterface;

class LocateCancelClick implements DialogInterface.OnClickListener { 
    LocateCancelClick(LocateRestaurantTask task) { }

    public void onClick(DialogInterface dialog, int button) { dialog.cancel(); }
}
