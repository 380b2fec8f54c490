package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;

class TimeOffReasonSelectListener implements DialogInterface.OnClickListener {
    final TimeSheetManualTimeOffWeekActivity activity;

    TimeOffReasonSelectListener(TimeSheetManualTimeOffWeekActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The index reads days, the list the dialog was built with.
        this.activity.btnStartDate.setText(this.activity.days.get(which));
    }
}
