/*
 * Handles the Yes button of the report prompt: it dismisses the dialog first, then has the held
 * FeedbackHelper gather logs and open the mail chooser.
 */
package com.bridabex.whiteglove.bl.calendar;

import android.content.DialogInterface;

class ReportClickListener
    implements DialogInterface.OnClickListener {

    final FeedbackHelper helper;

    ReportClickListener(FeedbackHelper helper) {
        this.helper = helper;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        helper.sendCrashLogs();
    }
}
