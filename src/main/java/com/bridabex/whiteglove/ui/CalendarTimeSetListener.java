package com.bridabex.whiteglove.ui;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Sets the start hour and minute, then refreshes the start display.
 */
final class CalendarTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final CalendarCustomEventActivity activity;

    @Override
    public final void onTimeSet(TimePicker timePicker, int i, int i2) {
        CalendarCustomEventActivity.getStartCalendar(this.activity).set(Calendar.HOUR_OF_DAY, i);
        CalendarCustomEventActivity.getStartCalendar(this.activity).set(Calendar.MINUTE, i2);
        CalendarCustomEventActivity.updateStartDisplay(this.activity);
    }

    CalendarTimeSetListener(CalendarCustomEventActivity customEvent) {
        this.activity = customEvent;
    }
}
