package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;

class TimeOffPeriodSelectListener implements DialogInterface.OnClickListener {
    final TimeSheetManualTimeOffWeekActivity activity;

    TimeOffPeriodSelectListener(TimeSheetManualTimeOffWeekActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The chosen index picks from types, so that array must match the items the dialog
        // was built with.
        this.activity.btnEndTime.setText(this.activity.types[which]);
    }
}
