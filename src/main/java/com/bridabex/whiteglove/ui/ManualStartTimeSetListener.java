/*
 * Writes a picked hour and minute into the activity's start calendar and shows the result on the
 * start time button, formatted with timeFormat.
 */
package com.bridabex.whiteglove.ui;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

class ManualStartTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final TimeSheetManualChangeActivity activity;

    ManualStartTimeSetListener(TimeSheetManualChangeActivity manualChange) {
        this.activity = manualChange;
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int min) {
        // The first callback sets startTimeClicked to true. While the flag stays true, later
        // callbacks return at once and change nothing.
        if (this.activity.startTimeClicked) {
            return;
        }
        this.activity.startTimeClicked = true;
        this.activity.startCalendar.set(Calendar.HOUR_OF_DAY, hour);
        this.activity.startCalendar.set(Calendar.MINUTE, min);
        // Seconds are set to zero, so picking 09:30 gives 09:30:00 whatever seconds the calendar
        // held before. Milliseconds are left as they were.
        this.activity.startCalendar.set(Calendar.SECOND, 0);
        Date time = this.activity.startCalendar.getTime();
        TimeSheetManualChangeActivity trackActivity = this.activity;
        trackActivity.startTimeButton.setText(trackActivity.timeFormat.format(time));
    }
}
