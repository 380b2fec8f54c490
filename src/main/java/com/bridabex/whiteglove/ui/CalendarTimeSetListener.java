/*
 * Takes the hour and minute from a time picker and writes them into the activity's start date,
 * then has the activity sync the end date to the new start.
 */
package com.bridabex.whiteglove.ui;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Calendar;

final class CalendarTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final CalendarCustomEventActivity activity;

    @Override
    public final void onTimeSet(TimePicker timePicker, int i, int i2) {
        this.activity.getStartDate().set(Calendar.HOUR_OF_DAY, i);
        this.activity.getStartDate().set(Calendar.MINUTE, i2);
        // This runs only after both fields are set, so the sync sees the complete new time.
        this.activity.syncEndDate();
    }

    CalendarTimeSetListener(CalendarCustomEventActivity customEvent) {
        this.activity = customEvent;
    }
}
