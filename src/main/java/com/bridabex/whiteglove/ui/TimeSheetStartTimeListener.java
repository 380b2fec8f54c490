package com.bridabex.whiteglove.ui;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

class TimeSheetStartTimeListener implements TimePickerDialog.OnTimeSetListener {
    final TimeSheetManualTimeOffActivity timeSheetActivity;

    TimeSheetStartTimeListener(final TimeSheetManualTimeOffActivity activity) {
        this.timeSheetActivity = activity;
    }

    @Override
    public void onTimeSet(final TimePicker view, final int hourOfDay, final int minute) {
        // The handler runs only once per startPicked reset; repeat callbacks for the same picker
        // are ignored.
        if (this.timeSheetActivity.startPicked) return;
        this.timeSheetActivity.startPicked = true;
        // Only the time of day changes; the date already in startCal is kept.
        this.timeSheetActivity.startCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        this.timeSheetActivity.startCal.set(Calendar.MINUTE, minute);
        // Seconds are zeroed so the start time holds only the picked hour and minute, e.g.
        // 9:05:00.
        this.timeSheetActivity.startCal.set(Calendar.SECOND, 0);
        final Date dateRepresentation = this.timeSheetActivity.startCal.getTime();
        this.timeSheetActivity.btnStartTime.setText(this.timeSheetActivity.timeFormat.format(dateRepresentation));
    }
}
