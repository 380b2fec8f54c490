/*
 * Click listener that forwards every click, with its view, to the host fragment's
 * onPeriodTabClick.
 */
package com.bridabex.whiteglove.ui;

import android.view.View;

class FdHClickListener implements View.OnClickListener {
    final TimeSheetsFragment fragmentHost;

    FdHClickListener(TimeSheetsFragment host) {
        fragmentHost = host;
    }

    @Override
    public void onClick(View v) {
        fragmentHost.onPeriodTabClick(v);
    }
}
