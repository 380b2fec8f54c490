/*
 * Dialog button handler that clears MainActivity's trialShown flag; the dialog and the button
 * index are ignored.
 */
package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;

class MainActivityDismissClickListener implements DialogInterface.OnClickListener {
    final MainActivity mainActivity;

    MainActivityDismissClickListener(final MainActivity activity) {
        this.mainActivity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        this.mainActivity.trialShown = false;
    }
}
