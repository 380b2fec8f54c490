/*
 * Takes the hour and minute from a time picker and writes them into the activity's end date, then
 * has the activity sync the start date to the new end.
 */
package com.bridabex.whiteglove.ui;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Calendar;

final class CalendarTimeSetListenerTwo implements TimePickerDialog.OnTimeSetListener {
    final CalendarCustomEventActivity activity;

    @Override
    public final void onTimeSet(TimePicker timePicker, int i, int i2) {
        this.activity.getEndDate().set(Calendar.HOUR_OF_DAY, i);
        this.activity.getEndDate().set(Calendar.MINUTE, i2);
        // This runs only after both fields are set, so the sync sees the complete new time.
        this.activity.syncStartDate();
    }

    CalendarTimeSetListenerTwo(CalendarCustomEventActivity customEvent) {
        this.activity = customEvent;
    }
}
