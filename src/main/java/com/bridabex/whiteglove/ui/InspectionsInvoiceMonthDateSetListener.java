/*
 * Receives the date chosen in the invoice-month picker, copies the year, 1-based month and day
 * into the fragment's display fields, and calls reloadMonth only when the new month or year
 * differs from the fragment's saved pair.
 */
package com.bridabex.whiteglove.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

/**
 * Applies the picked date once; reloads only when the month or year changed.
 */
class InspectionsInvoiceMonthDateSetListener implements DatePickerDialog.OnDateSetListener {
    final InspectionsFragment fragment;

    InspectionsInvoiceMonthDateSetListener(InspectionsFragment fragment) {
        this.fragment = fragment;
    }

    public void onDateSet(DatePicker view, int y, int m, int d) {
        // The flag lets only the first callback through, so later picks in this fragment are
        // ignored.
        if (fragment.invoiceMonthPicked) return;
        fragment.invoiceMonthPicked = true;
        fragment.displayYear = y;
        // DatePicker months start at 0; stored months start at 1.
        fragment.displayMonth = m + 1;
        fragment.displayDay = d;
        // Example: with savedMonth 3 and savedYear 2021, picking April 2021 (m = 3, so
        // displayMonth 4) reloads, while picking another day in March 2021 does not.
        if (fragment.savedMonth != fragment.displayMonth || fragment.savedYear != fragment.displayYear) {
            fragment.reloadMonth();
        }
    }
}
