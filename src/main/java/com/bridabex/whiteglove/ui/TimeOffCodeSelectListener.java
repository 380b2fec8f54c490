package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;

class TimeOffCodeSelectListener implements DialogInterface.OnClickListener {
    final TimeSheetManualTimeOffWeekActivity activity;

    TimeOffCodeSelectListener(TimeSheetManualTimeOffWeekActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The index reads days, the list the dialog was built with.
        this.activity.btnEndDate.setText(this.activity.days.get(which));
    }
}
