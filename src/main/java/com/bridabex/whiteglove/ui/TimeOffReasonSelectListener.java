package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;

class TimeOffReasonSelectListener implements DialogInterface.OnClickListener {
    final TimeSheetManualTimeOffWeekActivity activity;

    TimeOffReasonSelectListener(TimeSheetManualTimeOffWeekActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The index reads listOptions, not stringOptions, so the list must hold the reason items
        // shown.
        this.activity.reasonText.setText(this.activity.listOptions.get(which));
    }
}
