/*
 * Date picker callback for the end of the send period. It writes the chosen day into the
 * activity's periodEnd calendar and shows it, formatted, on the end date button.
 */
package com.bridabex.whiteglove.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

/**
 * Keeps only the first date picked for the end of the period: once endPicked is set, later
 * callbacks are ignored.
 */
class EndDateSetListener implements DatePickerDialog.OnDateSetListener {
    final SendTimeSheetLogActivity activity;

    EndDateSetListener(SendTimeSheetLogActivity host) {
        this.activity = host;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        if (activity.endPicked) {
            return;
        }
        activity.endPicked = true;
        // clear() comes first so the hour, minute, second and millisecond are zero, which leaves
        // periodEnd at the start of the picked day.
        activity.periodEnd.clear();
        // The picker's month is zero-based, as Calendar.set expects, so it is passed unchanged.
        activity.periodEnd.set(year, month, day);
        activity.endDateButton.setText(activity.dateFormat.format(activity.periodEnd.getTime()));
    }
}
