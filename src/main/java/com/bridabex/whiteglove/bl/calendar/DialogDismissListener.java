/*
 * Click listener that only dismisses the dialog it is attached to; the helper passed to its
 * constructor is not kept.
 */
package com.bridabex.whiteglove.bl.calendar;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {

    DialogDismissListener(FeedbackHelper helper) {
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
