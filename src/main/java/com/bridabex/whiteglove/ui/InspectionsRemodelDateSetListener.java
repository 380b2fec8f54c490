/*
 * Date-set callback that writes the picked date onto the fragment's remodel date button, guarded
 * by the fragment's remodelDatePicked flag so that a pick is handled only once.
 */
package com.bridabex.whiteglove.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

class InspectionsRemodelDateSetListener implements DatePickerDialog.OnDateSetListener {
    final InspectionsFragment fragment;

    InspectionsRemodelDateSetListener(final InspectionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDateSet(final DatePicker view, final int year, final int month, final int dayOfMonth) {
        // Only the first call is handled; later calls are ignored
        if (this.fragment.remodelDatePicked) {
            return;
        }
        // Raised before any formatting so a repeated callback returns early; nothing here lowers
        // it again, so later picks are dropped until the fragment resets the flag itself.
        this.fragment.remodelDatePicked = true;

        final Calendar calendar = Calendar.getInstance();
        // clear() drops the current time, so the date is taken at midnight with no leftover
        // fields.
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        // DatePicker delivers month zero-based, the same base Calendar.MONTH uses, so it is stored
        // without adjustment: month 2 is March and prints as 03.
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        // Fixed US locale and month-day-year order, e.g. 03-07-2024.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
        this.fragment.remodelDateButton.setText(dateFormat.format(calendar.getTime()));
    }
}
