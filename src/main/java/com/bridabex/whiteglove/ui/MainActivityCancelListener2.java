/*
 * Dialog cancel listener that clears the activity's flag recording that a background sync error is
 * being shown.
 */
package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;

class MainActivityCancelListener2 implements DialogInterface.OnCancelListener {
    final MainActivity activity;

    MainActivityCancelListener2(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.activity.backgroundSyncErrorShown = false;
    }
}
