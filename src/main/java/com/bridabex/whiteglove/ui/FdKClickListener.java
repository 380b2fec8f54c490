/*
 * Click listener that forwards every click, with its view, to the host fragment's previousDayPage.
 */
package com.bridabex.whiteglove.ui;

import android.view.View;

class FdKClickListener implements View.OnClickListener {
    final TimeSheetsFragment fragmentHost;

    FdKClickListener(TimeSheetsFragment host) {
        fragmentHost = host;
    }

    @Override
    public void onClick(View v) {
        fragmentHost.previousDayPage(v);
    }
}
