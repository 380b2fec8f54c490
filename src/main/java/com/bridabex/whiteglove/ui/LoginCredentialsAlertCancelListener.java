/*
 * Dialog cancel callback that only lowers LoginActivity.credentialsAlertShown, the same flag
 * LoginDialogClickListener lowers on a button press, so either way of closing resets it.
 */
package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;

/**
 * Cancelling the account dialog clears its flag, so the dialog can be shown again.
 */
class LoginCredentialsAlertCancelListener implements DialogInterface.OnCancelListener {
    final LoginActivity activity;

    LoginCredentialsAlertCancelListener(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        this.activity.credentialsAlertShown = false;
    }
}
