/*
 * Writes a picked hour and minute into the activity's end calendar and shows the result on the end
 * time button, formatted with timeFormat.
 */
package com.bridabex.whiteglove.ui;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

class ManualEndTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final TimeSheetManualChangeActivity activity;

    ManualEndTimeSetListener(TimeSheetManualChangeActivity manualChange) {
        this.activity = manualChange;
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int min) {
        // The first callback sets endTimeClicked to true. While the flag stays true, later
        // callbacks return at once and change nothing.
        if (this.activity.endTimeClicked) {
            return;
        }
        this.activity.endTimeClicked = true;
        this.activity.endCalendar.set(Calendar.HOUR_OF_DAY, hour);
        this.activity.endCalendar.set(Calendar.MINUTE, min);
        // Seconds are set to zero, so picking 14:05 gives 14:05:00 whatever seconds the calendar
        // held before. Milliseconds are left as they were.
        this.activity.endCalendar.set(Calendar.SECOND, 0);
        Date time = this.activity.endCalendar.getTime();
        TimeSheetManualChangeActivity trackActivity = this.activity;
        trackActivity.endTimeButton.setText(trackActivity.timeFormat.format(time));
    }
}
