/*
 * Dialog button handler with no effect; the MainActivity passed in is not stored.
 */
package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;

class MainActivityNoOpClickListener implements DialogInterface.OnClickListener {
    MainActivityNoOpClickListener(final MainActivity activity) {

    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {

    }
}
