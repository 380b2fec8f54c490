/*
 * When the dialog is cancelled, sets the activity's restaurantSyncErrorShown flag back to false
 * and changes nothing else.
 */
package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;

class MainCancelOnlyListener implements DialogInterface.OnCancelListener {
    final MainActivity activity;

    MainCancelOnlyListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        this.activity.restaurantSyncErrorShown = false;
    }
}
