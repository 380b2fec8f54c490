package com.bridabex.whiteglove.ui;

import android.view.View;

class ItemActionSecondClickListener implements View.OnClickListener {
    final TimeSheetsFragment host;

    ItemActionSecondClickListener(TimeSheetsFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        this.host.onDayTabClick(v);
    }
}
