package com.bridabex.whiteglove.ui;

import android.view.View;

class TimeSheetsDateHeaderClickListener implements View.OnClickListener {
    final TimeSheetsFragment host;

    TimeSheetsDateHeaderClickListener(TimeSheetsFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        // Forwards to the host's date header handler.
        this.host.onDateHeaderClick(v);
    }
}
