/*
 * Click handler that reads the rounded checkbox's state as it stands after the click and passes
 * it, boxed, to the activity to save and refresh.
 */
package com.bridabex.whiteglove.ui;

import android.view.View;

class HoursSummaryCheckListener implements View.OnClickListener {
    final HoursSummaryActivity activity;

    HoursSummaryCheckListener(HoursSummaryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.saveRoundedOptionAndRefresh(Boolean.valueOf(this.activity.roundedCheckBox.isChecked()));
    }
}
