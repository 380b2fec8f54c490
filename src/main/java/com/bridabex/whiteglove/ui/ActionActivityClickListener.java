/*
 * Forwards a view click to the held TimeSheetsFragment's onRefreshClick and passes the clicked
 * view through unchanged.
 */
package com.bridabex.whiteglove.ui;

import android.view.View;

class ActionActivityClickListener implements View.OnClickListener {
    final TimeSheetsFragment activity;

    ActionActivityClickListener(TimeSheetsFragment actionActivity) {
        this.activity = actionActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.onRefreshClick(view);
    }
}
