/*
 * View click handler that calls MainActivity's cycleTimerDisplay with true for every click on the
 * view it is attached to.
 */
package com.bridabex.whiteglove.ui;

import android.view.View;

class MainActivitySubmitClickListener implements View.OnClickListener {
    final MainActivity mainActivity;

    MainActivitySubmitClickListener(final MainActivity activity) {
        this.mainActivity = activity;
    }

    @Override
    public void onClick(final View view) {
        this.mainActivity.cycleTimerDisplay(true);
    }
}
