/*
 * Handles a date chosen in CalendarFragment's date picker. The pendingDialog flag lets only the
 * first callback through. The chosen date is stored on the fragment, which then either jumps to
 * that day in the month it has already loaded or fetches the calendar again.
 */
package com.bridabex.whiteglove.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import kotlin.jvm.internal.Intrinsics;

final class DatePickerDateSetListener implements DatePickerDialog.OnDateSetListener {
    final CalendarFragment owner;

    DatePickerDateSetListener(CalendarFragment calendarFragment) {
        this.owner = calendarFragment;
    }

    @Override
    public final void onDateSet(DatePicker datePicker, int year, int month, int day) {
        if (Intrinsics.areEqual(this.owner.getPendingDialog(), (Object) true)) {
            return;
        }
        this.owner.setPendingDialog(true);
        this.owner.setYear(year);
        // DatePicker months are zero-based, so January arrives as 0 and is stored as 1.
        this.owner.setMonth(month + 1);
        this.owner.setDay(day);

        Boolean loaded = this.owner.getLoaded();

        if (loaded == null) {
            Intrinsics.throwNpe();
        }

        // Loaded data is reused only when the saved month and year match; picking the 5th of that
        // month selects pager page 4.
        if (loaded && this.owner.getSavedMonth() == this.owner.getMonth() && this.owner.getSavedYear() == this.owner.getYear()) {
            this.owner.getDayPager().setCurrentItem(this.owner.getDay() - 1);
            this.owner.buildMonthGrid();
            this.owner.showDayView();
        } else {
            this.owner.fetchCalendar(true);
        }
        return;
    }
}
