package com.bridabex.whiteglove.ui;

import android.view.View;

class ItemActionThirdClickListener implements View.OnClickListener {
    final TimeSheetsFragment host;

    ItemActionThirdClickListener(TimeSheetsFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        // Forwards to the host's week tab handler.
        this.host.onWeekTabClick(v);
    }
}
