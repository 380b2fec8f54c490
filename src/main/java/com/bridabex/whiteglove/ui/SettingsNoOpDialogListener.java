/*
 * Click handler that does nothing with the click or with the activity passed in.
 */
package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;

class SettingsNoOpDialogListener implements DialogInterface.OnClickListener {
    SettingsNoOpDialogListener(SettingsActivity activity) {
    }

    public void onClick(DialogInterface dialog, int id) {
    }
}
