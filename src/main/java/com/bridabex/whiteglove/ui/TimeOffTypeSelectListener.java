package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;

class TimeOffTypeSelectListener implements DialogInterface.OnClickListener {
    final TimeSheetManualTimeOffWeekActivity activity;

    TimeOffTypeSelectListener(TimeSheetManualTimeOffWeekActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The chosen index picks from types, so that array must match the items the dialog
        // was built with.
        this.activity.btnStartTime.setText(this.activity.types[which]);
    }
}
