package com.bridabex.whiteglove.ui;

import android.view.View;

class TimeSheetsDayTabClickListener implements View.OnClickListener {
    final TimeSheetsFragment host;

    TimeSheetsDayTabClickListener(TimeSheetsFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        this.host.onDayTabClick(v);
    }
}
