/*
 * Any button cancels the dialog, which also fires the dialog's cancel listener if one is set.
 */
package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;

class SettingsCancelListener implements DialogInterface.OnClickListener {
    SettingsCancelListener(SettingsActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
