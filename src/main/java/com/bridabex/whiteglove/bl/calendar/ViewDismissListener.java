/*
 * View click listener that dismisses the dialog given at construction; the helper argument is
 * accepted but not stored.
 */
package com.bridabex.whiteglove.bl.calendar;

import android.app.Dialog;
import android.view.View;

class ViewDismissListener implements View.OnClickListener {
    final Dialog dialog;

    ViewDismissListener(FeedbackHelper helper, Dialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View v) {
        dialog.dismiss();
    }
}
