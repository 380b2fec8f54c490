/*
 * Handles the lease renewal date picker: once the guard flag is set, it builds a Calendar from the
 * picked year, month and day and writes the formatted date into the fragment's leaseRenewalButton.
 */
package com.bridabex.whiteglove.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Shows the chosen lease renewal date as MM-dd-yyyy; for example, year 2020, month 0 and day 5
 * give 01-05-2020.
 */
class InspectionsLeaseRenewalDateSetListener implements DatePickerDialog.OnDateSetListener {
    final InspectionsFragment fragment;

    InspectionsLeaseRenewalDateSetListener(InspectionsFragment inspectionsFragment) {
        this.fragment = inspectionsFragment;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // A guard flag keeps this from running more than once per pick.
        if (this.fragment.leaseRenewalPicked) {
            return;
        }
        // The flag is set before any work, so a second callback returns early even if formatting
        // below throws.
        this.fragment.leaseRenewalPicked = true;
        Calendar instance = Calendar.getInstance();
        // clear() drops the time fields so only the chosen date is left; the month is 0-based.
        instance.clear();
        instance.set(Calendar.YEAR, year);
        instance.set(Calendar.MONTH, month);
        instance.set(Calendar.DAY_OF_MONTH, day);
        // Locale.US keeps the digits and separators fixed whatever the device locale is, so the
        // button text keeps the MM-dd-yyyy shape.
        this.fragment.leaseRenewalButton.setText(new SimpleDateFormat("MM-dd-yyyy", Locale.US).format(instance.getTime()));
    }
}
