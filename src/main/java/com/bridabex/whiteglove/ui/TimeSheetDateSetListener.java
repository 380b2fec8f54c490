package com.bridabex.whiteglove.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

/**
 * Takes the date picked in the fragment's date picker: the period calendar moves to that month,
 * the day and week views load that date's month.
 */
class TimeSheetDateSetListener implements DatePickerDialog.OnDateSetListener {
    final TimeSheetsFragment fragment;

    TimeSheetDateSetListener(TimeSheetsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The picker can call back more than once for one pick; onDateHeaderClick clears the flag
        // when the picker is opened, so only the first call counts.
        if (fragment.dialogPending) return;
        fragment.dialogPending = true;

        // The picker's month is zero-based.
        if (fragment.timeReportFlipper.getDisplayedChild() == 2) {
            fragment.pageYear = year;
            fragment.pageMonth = monthOfYear + 1;
            fragment.pageDay = dayOfMonth;
            fragment.updateDateHeader();
            fragment.rebuildCalendarGrid();
        } else {
            fragment.year = year;
            fragment.month = monthOfYear + 1;
            fragment.day = dayOfMonth;
            fragment.loadDayReports();
        }
    }
}
