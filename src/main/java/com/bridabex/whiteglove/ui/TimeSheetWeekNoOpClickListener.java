/*
 * Dialog button handler with no effect; the weekly time-off activity passed in is not stored.
 */
package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;

class TimeSheetWeekNoOpClickListener implements DialogInterface.OnClickListener {
    TimeSheetWeekNoOpClickListener(final TimeSheetManualTimeOffWeekActivity activity) {

    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {

    }
}
