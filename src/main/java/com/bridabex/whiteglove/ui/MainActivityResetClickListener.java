/*
 * Dialog button handler that only clears MainActivity's restaurantSyncErrorShown flag and, unlike
 * the critical sync failure handler, opens no screen.
 */
package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;

class MainActivityResetClickListener implements DialogInterface.OnClickListener {
    final MainActivity mainActivity;

    MainActivityResetClickListener(final MainActivity activity) {
        this.mainActivity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        this.mainActivity.restaurantSyncErrorShown = false;
    }
}
