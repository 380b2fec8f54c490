/*
 * Dialog button callback that ignores which button was pressed and always lowers
 * LoginActivity.credentialsAlertShown, the flag LoginCredentialsAlertCancelListener lowers on
 * cancel.
 */
package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;

/**
 * "OK" on the account dialog clears its flag, so the dialog can be shown again.
 */
class LoginDialogClickListener implements DialogInterface.OnClickListener {
    final LoginActivity activity;

    LoginDialogClickListener(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        this.activity.credentialsAlertShown = false;
    }
}
