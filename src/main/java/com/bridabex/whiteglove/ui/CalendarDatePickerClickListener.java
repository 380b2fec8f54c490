/*
 * Opens a date picker that starts on the activity's start date and sends the chosen date to the
 * listener given at construction.
 */
package com.bridabex.whiteglove.ui;

import android.app.DatePickerDialog;
import android.view.View;

import java.util.Calendar;

final class CalendarDatePickerClickListener implements android.view.View.OnClickListener {
    final DatePickerDialog.OnDateSetListener listener;
    final CalendarCustomEventActivity activity;

    @Override
    public final void onClick(View view) {
        // The dialog and Calendar.MONTH both count months from zero, so March passes as 2 with no
        // adjustment. The start date is read again on each click, so the picker shows its current
        // value.
        new DatePickerDialog(activity, listener, activity.getStartDate().get(Calendar.YEAR), activity.getStartDate().get(Calendar.MONTH), activity.getStartDate().get(Calendar.DAY_OF_MONTH)).show();
    }

    CalendarDatePickerClickListener(CalendarCustomEventActivity customEvent, DatePickerDialog.OnDateSetListener dateSetListener) {
        this.activity = customEvent;
        this.listener = dateSetListener;
    }
}
