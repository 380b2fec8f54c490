/*
 * Dialog button handler with no effect on click; its constructor argument is discarded.
 */
package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;

class NoOpInspectionsDialogListenerCa implements DialogInterface.OnClickListener {
    NoOpInspectionsDialogListenerCa(InspectionsFragment hmm) {}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // nothing to do.
    }
}
