/*
 * Click handler for the BC choice dialog: it stores the tapped entry's fcId as the activity's
 * selected BC.
 */
package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;

/**
 * Takes the BC picked from the list, in the same order as bcList, and shows its name.
 */
class BcSelectListener implements DialogInterface.OnClickListener {
    final SendTimeSheetLogActivity activity;

    BcSelectListener(SendTimeSheetLogActivity host) {
        this.activity = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.selectedBc = activity.bcList.get(which).fcId;
        // refresh runs after the assignment so the screen redraws with the new selection.
        activity.refresh();
    }
}
