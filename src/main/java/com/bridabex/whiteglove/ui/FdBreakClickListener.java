/*
 * Click listener that forwards every click, with its view, to the host fragment's btnBC_onClick.
 */
package com.bridabex.whiteglove.ui;

import android.view.View;

class FdBreakClickListener implements View.OnClickListener {
    final TimeSheetsFragment fragmentHost;

    FdBreakClickListener(TimeSheetsFragment host) {
        fragmentHost = host;
    }

    @Override
    public void onClick(View v) {
        fragmentHost.btnBC_onClick(v);
    }
}
