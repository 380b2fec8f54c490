/*
 * Writes a time picked for the end of a manual time-off entry into the activity's endCal and shows
 * it on the end-time button, formatted with the activity's timeFormat.
 */
package com.bridabex.whiteglove.ui;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

class TimeSheetEndTimeListener implements TimePickerDialog.OnTimeSetListener {
    final TimeSheetManualTimeOffActivity timeSheetActivity;

    TimeSheetEndTimeListener(final TimeSheetManualTimeOffActivity activity) {
        this.timeSheetActivity = activity;
    }

    @Override
    public void onTimeSet(final TimePicker view, final int hourOfDay, final int minute) {
        // Only the first callback is handled until endPicked is cleared again elsewhere.
        if (this.timeSheetActivity.endPicked) return;
        this.timeSheetActivity.endPicked = true;
        // The date already in endCal is kept; a pick of 9 and 30 sets 09:30:00 on that date, with
        // milliseconds left as they were.
        this.timeSheetActivity.endCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        this.timeSheetActivity.endCal.set(Calendar.MINUTE, minute);
        this.timeSheetActivity.endCal.set(Calendar.SECOND, 0);
        final Date dateRepresentation = this.timeSheetActivity.endCal.getTime();
        this.timeSheetActivity.btnEndTime.setText(this.timeSheetActivity.timeFormat.format(dateRepresentation));
    }
}
