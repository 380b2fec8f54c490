/*
 * A click on this dialog button opens the activity's signature view, whatever button index is
 * passed.
 */
package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;

class ManualCancelListener implements DialogInterface.OnClickListener {
    final TimeSheetManualChangeActivity activity;

    ManualCancelListener(TimeSheetManualChangeActivity manualChange) {
        this.activity = manualChange;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.activity.openSignatureView();
    }
}
