/*
 * Dialog click handler that does nothing with the click, the dialog or the fragment passed to its
 * constructor.
 */
package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;

class InspectionsNoOpDialogListener implements DialogInterface.OnClickListener {
    InspectionsNoOpDialogListener(InspectionsFragment fragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
