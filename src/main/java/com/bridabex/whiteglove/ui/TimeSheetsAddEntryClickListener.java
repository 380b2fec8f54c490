/*
 * Passes a click, together with its view, to the fragment's onAddEntryClick, and does nothing
 * else.
 */
package com.bridabex.whiteglove.ui;

import android.view.View;

class TimeSheetsAddEntryClickListener implements android.view.View.OnClickListener {
    final TimeSheetsFragment fragment;

    TimeSheetsAddEntryClickListener(TimeSheetsFragment timeSheetsFragment) {
        this.fragment = timeSheetsFragment;
    }

    @Override
    public void onClick(View view){
        fragment.onAddEntryClick(view);
    }
}
