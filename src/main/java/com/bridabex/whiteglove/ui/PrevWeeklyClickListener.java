/*
 * Click listener holding a TimeSheetsFragment and passing each clicked view to previousWeek,
 * mirroring NextWeeklyClickListener's call to nextWeek.
 */
package com.bridabex.whiteglove.ui;

import android.view.View;

/**
 * Sends view clicks to the fragment's previous week handler.
 */
class PrevWeeklyClickListener implements View.OnClickListener {
    final TimeSheetsFragment fragmentHost;

    PrevWeeklyClickListener(TimeSheetsFragment host) {
        fragmentHost = host;
    }

    @Override
    public void onClick(View v) {
        fragmentHost.previousWeek(v);
    }
}
