package com.bridabex.whiteglove.ui;

import android.view.View;

class TimeSheetsWeekTabClickListener implements View.OnClickListener {
    final TimeSheetsFragment host;

    TimeSheetsWeekTabClickListener(TimeSheetsFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        // Forwards to the host's week tab handler.
        this.host.onWeekTabClick(v);
    }
}
