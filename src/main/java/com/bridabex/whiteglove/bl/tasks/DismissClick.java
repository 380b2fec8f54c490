/*
 * Cancels the dialog on a button click; the task passed to the constructor is not kept.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.content.DialogInterface;

class DismissClick implements DialogInterface.OnClickListener { 
    DismissClick(RestaurantSearchTask task) { }

    public void onClick(DialogInterface dialog, int button) { dialog.cancel(); }
}
