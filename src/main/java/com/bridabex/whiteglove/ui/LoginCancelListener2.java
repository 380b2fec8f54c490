package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;

/**
 * Cancelling the account dialog clears its flag, so the dialog can be shown again.
 */
class LoginCancelListener2 implements DialogInterface.OnCancelListener {
    final LoginActivity activity;

    LoginCancelListener2(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        this.activity.credentialsAlertShown = false;
    }
}
