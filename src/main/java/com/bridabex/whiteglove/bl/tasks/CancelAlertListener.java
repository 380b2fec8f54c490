/*
 * Button handler that cancels the dialog it is attached to, whatever button was pressed.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.content.DialogInterface;

class CancelAlertListener implements DialogInterface.OnClickListener {
    CancelAlertListener(RestaurantDetailsTask task) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
