/*
 * Date picker callback that applies only the first date chosen: it sets the activity's
 * monthSelected flag, resets its calendar to that day and shows it on the month button.
 */
package com.bridabex.whiteglove.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class SignatureLogDateSetListener implements DatePickerDialog.OnDateSetListener {
    final SendSignatureLogActivity activity;

    SignatureLogDateSetListener(SendSignatureLogActivity host) {
        this.activity = host;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        if (activity.monthSelected) {
            return;
        }
        activity.monthSelected = true;
        // Clearing first zeroes the time fields, so the calendar holds midnight of the picked day;
        // month stays zero-based as DatePicker supplies it.
        activity.calendar.clear();
        activity.calendar.set(year, month, day);
        activity.monthButton.setText(activity.monthFormat.format(activity.calendar.getTime()));
    }
}
