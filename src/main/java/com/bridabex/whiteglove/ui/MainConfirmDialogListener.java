/*
 * On a button click, sets timeoutShown back to false, ends the session through a new
 * SessionManager on the stored context, and then opens the login screen through
 * openLoginAfterSetup.
 */
package com.bridabex.whiteglove.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.bridabex.whiteglove.logic.SessionManager;

class MainConfirmDialogListener implements DialogInterface.OnClickListener {
    final Context context;
    final MainActivity activity;

    MainConfirmDialogListener(MainActivity mainActivity, Context context) {
        this.activity = mainActivity;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.activity.timeoutShown = false;
        // The logout runs before the login screen is opened, so that screen opens on a session
        // that has already ended.
        new SessionManager(this.context).logOut();
        this.activity.openLoginAfterSetup();
    }
}
