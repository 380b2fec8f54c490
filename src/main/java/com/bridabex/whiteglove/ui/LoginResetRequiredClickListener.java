/*
 * Dialog button callback that sets WhiteGloveApp.resetRequired to false whichever button fired it;
 * the flag lives on the application object, so the change outlasts the activity.
 */
package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;

import com.bridabex.whiteglove.WhiteGloveApp;

/**
 * Cancelling the login dialog clears the app's resetRequired flag; the activity argument is not
 * kept.
 */
class LoginResetRequiredClickListener implements DialogInterface.OnClickListener {

    final WhiteGloveApp app;

    LoginResetRequiredClickListener(LoginActivity loginActivity, WhiteGloveApp whiteGloveApp) {
        app = whiteGloveApp;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        app.resetRequired = false;
    }
}
