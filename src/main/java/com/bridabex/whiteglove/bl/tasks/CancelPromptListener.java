/*
 * Button handler that cancels the dialog it belongs to on any click, ignoring the button.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.content.DialogInterface;

class CancelPromptListener implements DialogInterface.OnClickListener {
    CancelPromptListener(VersionHistoryTask task) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
