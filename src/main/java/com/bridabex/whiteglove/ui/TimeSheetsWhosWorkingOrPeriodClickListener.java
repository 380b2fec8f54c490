/*
 * Passes a click, together with its view, to the fragment's onWhosWorkingOrPeriod, always with
 * false as the second argument.
 */
package com.bridabex.whiteglove.ui;

import android.view.View;

class TimeSheetsWhosWorkingOrPeriodClickListener implements android.view.View.OnClickListener {
    final TimeSheetsFragment fragment;

    TimeSheetsWhosWorkingOrPeriodClickListener(TimeSheetsFragment timeSheetsFragment) {
        this.fragment = timeSheetsFragment;
    }

    @Override
    public void onClick(View view){
        fragment.onWhosWorkingOrPeriod(view, Boolean.valueOf(false));
    }
}
