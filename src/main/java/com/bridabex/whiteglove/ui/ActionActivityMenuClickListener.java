/*
 * Forwards a view click to the held TimeSheetsFragment's onStartButtonClick and passes the clicked
 * view through unchanged.
 */
package com.bridabex.whiteglove.ui;

import android.view.View;

class ActionActivityMenuClickListener implements View.OnClickListener {
    final TimeSheetsFragment activity;

    ActionActivityMenuClickListener(TimeSheetsFragment actionActivity) {
        this.activity = actionActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.onStartButtonClick(view);
    }
}
