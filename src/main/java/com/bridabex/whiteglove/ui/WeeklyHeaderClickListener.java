package com.bridabex.whiteglove.ui;

import android.view.View;

/**
 * Sends clicks on the weekly header to the fragment's date header handler.
 */
class WeeklyHeaderClickListener implements View.OnClickListener {
    final TimeSheetsFragment fragmentHost;

    WeeklyHeaderClickListener(TimeSheetsFragment host) {
        fragmentHost = host;
    }

    @Override
    public void onClick(View v) {
        fragmentHost.onDateHeaderClick(v);
    }
}
