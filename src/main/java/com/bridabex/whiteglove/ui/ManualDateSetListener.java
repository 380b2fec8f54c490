/*
 * Writes a picked date into the activity's start calendar and shows it on the start date button,
 * formatted with the activity's dateFormat.
 */
package com.bridabex.whiteglove.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

class ManualDateSetListener implements DatePickerDialog.OnDateSetListener {
    final TimeSheetManualChangeActivity activity;

    ManualDateSetListener(TimeSheetManualChangeActivity manualChange) {
        this.activity = manualChange;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
        // The first callback sets startDateClicked to true. While the flag stays true, later
        // callbacks return at once and change nothing.
        if (this.activity.startDateClicked) {
            return;
        }
        this.activity.startDateClicked = true;
        // Only year, month and day change, so the time of day in startCalendar is kept. The month
        // counts from zero, so March arrives as 2.
        this.activity.startCalendar.set(Calendar.YEAR, year);
        this.activity.startCalendar.set(Calendar.MONTH, monthOfYear);
        this.activity.startCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        TimeSheetManualChangeActivity trackActivity = this.activity;
        trackActivity.startDateButton.setText(trackActivity.dateFormat.format(trackActivity.startCalendar.getTime()));
    }
}
