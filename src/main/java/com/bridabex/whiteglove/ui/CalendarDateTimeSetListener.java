/*
 * Writes a picked date into the Calendar that the activity returns as its end date, then opens a
 * time picker that starts on that same date, so choosing a date leads straight into choosing a
 * time.
 */
package com.bridabex.whiteglove.ui;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

final class CalendarDateTimeSetListener implements DatePickerDialog.OnDateSetListener {
    final TimePickerDialog.OnTimeSetListener listener;
    final CalendarCustomEventActivity activity;

    @Override
    public final void onDateSet(DatePicker datePicker, int i, int i2, int i3) {
        // Only year, month and day are set, so the hour and minute already in the end date stay as
        // they were until the time picker reports.
        activity.getEndDate().set(Calendar.YEAR, i);
        activity.getEndDate().set(Calendar.MONTH, i2);
        activity.getEndDate().set(Calendar.DAY_OF_MONTH, i3);
        // The false argument shows a 12-hour clock.
        new TimePickerDialog(activity, listener, activity.getEndDate().get(Calendar.HOUR_OF_DAY), activity.getEndDate().get(Calendar.MINUTE), false).show();
    }

    CalendarDateTimeSetListener(CalendarCustomEventActivity customEvent, TimePickerDialog.OnTimeSetListener timeSetListener) {
        this.activity = customEvent;
        this.listener = timeSetListener;
    }
}
