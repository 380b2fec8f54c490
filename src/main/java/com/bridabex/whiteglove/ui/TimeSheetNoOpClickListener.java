/*
 * Dialog button handler with no effect; the time-off activity passed in is not stored.
 */
package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;

class TimeSheetNoOpClickListener implements DialogInterface.OnClickListener {
    TimeSheetNoOpClickListener(final TimeSheetManualTimeOffActivity activity) {

    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {

    }
}
