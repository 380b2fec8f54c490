/*
 * Handles the delete button of a dialog. It marks the given intent with type delete and starts it
 * from the time sheets fragment for a result with request code 9, so the result comes back to that
 * fragment. Then it dismisses the dialog.
 */
package com.bridabex.whiteglove.ui;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

class DeleteIntentDialogClickListener implements View.OnClickListener {
    final TimeSheetsFragment activity;
    final Dialog dialog;
    final Intent intent;

    DeleteIntentDialogClickListener(TimeSheetsFragment itemActionHandler, Intent intent2, Dialog dialog2) {
        this.activity = itemActionHandler;
        this.intent = intent2;
        this.dialog = dialog2;
    }

    @Override
    public void onClick(View view) {
        this.intent.putExtra("type", "delete");
        this.activity.startActivityForResult(this.intent, 9);
        this.dialog.dismiss();
    }
}
