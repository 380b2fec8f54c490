/*
 * Passes a click, together with its view, to the fragment's onBreakClick, and does nothing else.
 */
package com.bridabex.whiteglove.ui;

import android.view.View;

class TimeSheetsButtonClickListener implements android.view.View.OnClickListener {
    final TimeSheetsFragment fragment;

    TimeSheetsButtonClickListener(TimeSheetsFragment timeSheetsFragment) {
        this.fragment = timeSheetsFragment;
    }

    @Override
    public void onClick(View view){
        fragment.onBreakClick(view);
    }
}
