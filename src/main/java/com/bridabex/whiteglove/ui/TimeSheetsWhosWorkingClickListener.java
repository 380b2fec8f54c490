/*
 * Passes a click, together with its view, to the fragment's openWhosWorking, and does nothing
 * else.
 */
package com.bridabex.whiteglove.ui;

import android.view.View;

class TimeSheetsWhosWorkingClickListener implements android.view.View.OnClickListener {
    final TimeSheetsFragment fragment;

    TimeSheetsWhosWorkingClickListener(TimeSheetsFragment timeSheetsFragment) {
        this.fragment = timeSheetsFragment;
    }

    @Override
    public void onClick(View view){
        fragment.openWhosWorking(view);
    }
}
