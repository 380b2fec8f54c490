/*
 * Clears MainActivity's timesheetErrorShown flag when the dialog is cancelled rather than closed
 * through one of its buttons.
 */
package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;

class MainActivityCancelListenerTwo implements DialogInterface.OnCancelListener {
    final MainActivity mainActivity;

    MainActivityCancelListenerTwo(final MainActivity activity) {
        this.mainActivity = activity;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        this.mainActivity.timesheetErrorShown = false;
    }
}
