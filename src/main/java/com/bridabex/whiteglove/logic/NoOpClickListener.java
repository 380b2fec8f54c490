/*
 * Dialog button handler that does nothing when clicked.
 */
package com.bridabex.whiteglove.logic;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
    /**
     * The outer Store2 argument is not kept.
     */
    NoOpClickListener(Store2 outer) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
