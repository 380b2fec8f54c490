/*
 * Dialog button handler that places a phone call to a stored number by sending an
 * android.intent.action.CALL intent through the host activity.
 */
package com.bridabex.whiteglove.logic;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class DialCallClickListener implements DialogInterface.OnClickListener {
    final String phoneNumber;
    final Activity hostActivity;

    /**
     * The outer Store2 argument is accepted but not kept; only the number and the activity are
     * stored for the click.
     */
    DialCallClickListener(Store2 outer, String number, Activity activity) {
        this.phoneNumber = number;
        this.hostActivity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent("android.intent.action.CALL");
        // The number is appended as is after the tel: scheme.
        intent.setData(Uri.parse(new StringBuilder("tel:")
                .append(this.phoneNumber).toString()));
        this.hostActivity.startActivity(intent);
    }
}
