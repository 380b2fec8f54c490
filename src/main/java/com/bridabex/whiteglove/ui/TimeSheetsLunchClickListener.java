/*
 * Passes a click, together with its view, to the fragment's onLunchClick, and does nothing else.
 */
package com.bridabex.whiteglove.ui;

import android.view.View;

class TimeSheetsLunchClickListener implements android.view.View.OnClickListener {
    final TimeSheetsFragment fragment;

    TimeSheetsLunchClickListener(TimeSheetsFragment timeSheetsFragment) {
        this.fragment = timeSheetsFragment;
    }

    @Override
    public void onClick(View view){
        fragment.onLunchClick(view);
    }
}
