/*
 * Date-set callback for the signature log month: the picked date is written into
 * SendTimeSheetLogActivity's sigDate and shown on sigMonthButton with the activity's monthFormat.
 */
package com.bridabex.whiteglove.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

/**
 * Keeps only the first date picked for the signature log month: once sigPicked is set, later
 * callbacks are ignored.
 */
class SigMonthListener implements DatePickerDialog.OnDateSetListener {
    final SendTimeSheetLogActivity activity;

    SigMonthListener(SendTimeSheetLogActivity host) {
        this.activity = host;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        if (activity.sigPicked) {
            return;
        }
        activity.sigPicked = true;
        // clear() first wipes the time of day and every other field, so after set sigDate holds
        // just the picked date at midnight.
        activity.sigDate.clear();
        // month comes zero-based from DatePicker, as Calendar expects, so it is set as is.
        activity.sigDate.set(year, month, day);
        activity.sigMonthButton.setText(activity.monthFormat.format(activity.sigDate.getTime()));
    }
}
