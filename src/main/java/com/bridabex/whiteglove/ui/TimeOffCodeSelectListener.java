package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;

class TimeOffCodeSelectListener implements DialogInterface.OnClickListener {
    final TimeSheetManualTimeOffWeekActivity activity;

    TimeOffCodeSelectListener(TimeSheetManualTimeOffWeekActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The index reads listOptions, so the list must hold the code items shown.
        this.activity.codeText.setText(this.activity.listOptions.get(which));
    }
}
