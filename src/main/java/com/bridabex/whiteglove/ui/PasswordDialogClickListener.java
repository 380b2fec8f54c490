/*
 * Compares the text in the dialog view's passwordText field, exactly and case-sensitively, with
 * settings.getFcPassword(). On a match it clears timeoutShown, unlocks the app and sets the
 * last-use timestamp to 0. Otherwise it clears timeoutShown and shows the timeout dialog again
 * with an invalid-password message.
 */
package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.bridabex.whiteglove.R;

class PasswordDialogClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    final View view;

    PasswordDialogClickListener(MainActivity mainActivity, View view2) {
        this.activity = mainActivity;
        this.view = view2;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (((EditText) this.view.findViewById(R.id.passwordText)).getText().toString().equals(this.activity.settings.getFcPassword())) {
            this.activity.timeoutShown = false;
            this.activity.app.setLocked(false);
            this.activity.settings.setLastAppUseTimeStamp(0L);
            return;
        }
        this.activity.timeoutShown = false;
        this.activity.showTimeoutDialog("Invalid password. Please try again:");
    }
}
