/*
 * Dialog button handler that calls saveTimeOff on the weekly time-off activity with the two
 * strings captured at construction, first then second.
 */
package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;

class TimeSheetWeekSaveClickListener implements DialogInterface.OnClickListener {
    final TimeSheetManualTimeOffWeekActivity timeSheetWeekActivity;
    final String first;
    final String second;

    TimeSheetWeekSaveClickListener(final TimeSheetManualTimeOffWeekActivity activity, final String first, final String second) {
        this.timeSheetWeekActivity = activity;
        this.first = first;
        this.second = second;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Both arguments are fixed when the listener is built, not read at click time.
        this.timeSheetWeekActivity.saveTimeOff(first, second);
    }
}
