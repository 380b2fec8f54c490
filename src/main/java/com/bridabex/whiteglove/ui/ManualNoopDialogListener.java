/*
 * A dialog button listener that does nothing when clicked. The activity passed to its constructor
 * is not stored.
 */
package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;

class ManualNoopDialogListener implements DialogInterface.OnClickListener {
    ManualNoopDialogListener(TimeSheetManualChangeActivity manualChange) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
