/*
 * Dialog button handler that calls saveTimeOff on the manual time-off activity whatever button
 * index it receives; it keeps no state beyond the activity.
 */
package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;

class TimeSheetRefreshClickListener implements DialogInterface.OnClickListener {
    final TimeSheetManualTimeOffActivity timeSheetActivity;

    TimeSheetRefreshClickListener(final TimeSheetManualTimeOffActivity activity) {
        this.timeSheetActivity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        this.timeSheetActivity.saveTimeOff();
    }
}
