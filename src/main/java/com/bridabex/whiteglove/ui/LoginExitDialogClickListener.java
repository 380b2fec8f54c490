/*
 * Dialog button handler that clears the login activity's licenseAlertShown flag and then finishes
 * that activity, so the login screen closes.
 */
package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;

class LoginExitDialogClickListener implements DialogInterface.OnClickListener {
    final LoginActivity activity;

    LoginExitDialogClickListener(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        this.activity.licenseAlertShown = false;
        this.activity.finish();
    }
}
