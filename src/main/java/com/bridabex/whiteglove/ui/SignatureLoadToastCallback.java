/*
 * Shows a long toast about the missing connection when the signature image fails to load; success
 * does nothing.
 */
package com.bridabex.whiteglove.ui;

import android.content.Context;
import android.widget.Toast;

import com.squareup.picasso.Callback;

class SignatureLoadToastCallback implements Callback {
    final Context context;

    SignatureLoadToastCallback(InspectionsFragment fragment, Context context) {
        this.context = context;
    }

    @Override
    public void onError() {
        Toast.makeText(this.context, "Signature available but could not be retrieved at this time. Check your internet connection.", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSuccess() {
    }
}
