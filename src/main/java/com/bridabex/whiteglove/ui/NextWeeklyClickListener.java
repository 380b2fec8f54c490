/*
 * Click listener holding a TimeSheetsFragment and passing each clicked view to its nextWeek;
 * PrevWeeklyClickListener is its mirror for previousWeek.
 */
package com.bridabex.whiteglove.ui;

import android.view.View;

/**
 * Sends view clicks to the fragment's next week handler.
 */
class NextWeeklyClickListener implements View.OnClickListener {
    final TimeSheetsFragment fragmentHost;

    NextWeeklyClickListener(TimeSheetsFragment host) {
        fragmentHost = host;
    }

    @Override
    public void onClick(View v) {
        fragmentHost.nextWeek(v);
    }
}
