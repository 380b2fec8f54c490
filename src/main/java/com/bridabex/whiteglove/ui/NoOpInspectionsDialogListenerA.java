/*
 * Dialog button handler that ignores the click; the host fragment passed in is not stored.
 */
package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;

class NoOpInspectionsDialogListenerA implements DialogInterface.OnClickListener {
    NoOpInspectionsDialogListenerA(InspectionsFragment host) {}

    @Override
    public void onClick(DialogInterface dialog, int i) {
        // nothing to do
    }
}
