/*
 * Dialog button handler that opens ValidateRestaurantsActivity from the stored context and then
 * clears MainActivity's restaurantSyncErrorShown flag.
 */
package com.bridabex.whiteglove.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

class CriticalStoreSyncFailureClickListener implements DialogInterface.OnClickListener {
    final Context context;
    final MainActivity mainActivity;

    CriticalStoreSyncFailureClickListener(final MainActivity mainActivity, final Context context) {
        this.mainActivity = mainActivity;
        this.context = context;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        final Intent intent = new Intent(context, ValidateRestaurantsActivity.class);
        this.context.startActivity(intent);
        // The flag is cleared only after startActivity has been called, and the button index is
        // ignored, so every button wired here acts the same.
        this.mainActivity.restaurantSyncErrorShown = false;
    }
}
