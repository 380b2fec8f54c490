/*
 * A standalone listener object for views wired in code; one instance can serve several views,
 * because the clicked view is passed on unchanged.
 */
package com.bridabex.whiteglove.ui;

import android.view.View;

/**
 * Sends view clicks to the fragment's next day page handler.
 */
class FormClickListener implements View.OnClickListener {
    final TimeSheetsFragment fragmentHost;

    FormClickListener(TimeSheetsFragment host) {
        fragmentHost = host;
    }

    @Override
    public void onClick(View v) {
        fragmentHost.nextDayPage(v);
    }
}
