/*
 * Writes a picked date into the activity's end calendar and shows it on the end date button,
 * formatted with the activity's dateFormat.
 */
package com.bridabex.whiteglove.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

class ManualEndDateSetListener implements DatePickerDialog.OnDateSetListener {
    final TimeSheetManualChangeActivity activity;

    ManualEndDateSetListener(TimeSheetManualChangeActivity manualChange) {
        this.activity = manualChange;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
        // The first callback sets endDateClicked to true. While the flag stays true, later
        // callbacks return at once and change nothing.
        if (this.activity.endDateClicked) {
            return;
        }
        this.activity.endDateClicked = true;
        // Only year, month and day change, so the time of day in endCalendar is kept. The month
        // counts from zero, so March arrives as 2.
        this.activity.endCalendar.set(Calendar.YEAR, year);
        this.activity.endCalendar.set(Calendar.MONTH, monthOfYear);
        this.activity.endCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        TimeSheetManualChangeActivity trackActivity = this.activity;
        trackActivity.endDateButton.setText(trackActivity.dateFormat.format(trackActivity.endCalendar.getTime()));
    }
}
