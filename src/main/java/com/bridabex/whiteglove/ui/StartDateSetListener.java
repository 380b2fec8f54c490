/*
 * Date-set callback for the start of a time sheet log period: the picked date goes into the
 * activity's periodStart and onto startDateButton through the activity's dateFormat.
 */
package com.bridabex.whiteglove.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

/**
 * Keeps only the first date picked for the start of the period: once startPicked is set, later
 * callbacks are ignored.
 */
class StartDateSetListener implements DatePickerDialog.OnDateSetListener {
    final SendTimeSheetLogActivity activity;

    StartDateSetListener(SendTimeSheetLogActivity host) {
        this.activity = host;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        if (activity.startPicked) {
            return;
        }
        activity.startPicked = true;
        activity.periodStart.clear();
        // clear() just before leaves the time at midnight; month arrives zero-based from
        // DatePicker, matching Calendar, so the triple is set without adjustment.
        activity.periodStart.set(year, month, day);
        activity.startDateButton.setText(activity.dateFormat.format(activity.periodStart.getTime()));
    }
}
