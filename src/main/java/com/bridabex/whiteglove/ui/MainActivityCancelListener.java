/*
 * When the dialog is cancelled rather than closed by a button, for example by the back key, clears
 * MainActivity's trialShown flag.
 */
package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;

class MainActivityCancelListener implements DialogInterface.OnCancelListener {
    final MainActivity mainActivity;

    MainActivityCancelListener(final MainActivity activity) {
        this.mainActivity = activity;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        this.mainActivity.trialShown = false;
    }
}
