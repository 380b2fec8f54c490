/*
 * Dialog button handler that clears licenseAlertShown and then opens this app's store listing,
 * built from the activity's package name.
 */
package com.bridabex.whiteglove.ui;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class MarketDialogClickListener implements DialogInterface.OnClickListener {
    final LoginActivity activity;

    MarketDialogClickListener(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        this.activity.licenseAlertShown = false;
        // A market: link needs an installed store app to handle it. When nothing can,
        // ActivityNotFoundException is caught and the same listing opens on the Google Play web
        // page.
        try {
            this.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + this.activity.getPackageName())));
        } catch (ActivityNotFoundException e) {
            this.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + this.activity.getPackageName())));
        }
    }
}
