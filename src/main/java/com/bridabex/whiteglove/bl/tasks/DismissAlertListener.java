/*
 * Button handler that dismisses its dialog on any click, without firing a cancel listener.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.content.DialogInterface;

class DismissAlertListener implements DialogInterface.OnClickListener {
    DismissAlertListener(ClockEventTask task) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
