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
        // Guards against a second date callback while the first is still being handled.
        if (Intrinsics.areEqual(CalendarFragment.getPendingDialog(this.owner), (Object) true)) {
            return;
        }
        CalendarFragment.setPendingDialog(this.owner, true);
        CalendarFragment.setYear(this.owner, year);
        // DatePicker months are zero-based; they are stored one-based, so January is 1.
        CalendarFragment.setMonth(this.owner, month + 1);
        CalendarFragment.setDay(this.owner, day);

        Boolean loaded = this.owner.getLoaded();

        if (loaded == null) {
            // getLoaded must not be null here; a null value throws.
            Intrinsics.throwNpe();
        }

        // If the loaded data already covers this month and year, only the day view moves;
        // otherwise the calendar is fetched again.
        if (loaded && CalendarFragment.getSavedMonth(this.owner) == CalendarFragment.getMonth(this.owner) && CalendarFragment.getSavedYear(this.owner) == CalendarFragment.getYear(this.owner)) {
            // Days are one-based and pager pages zero-based, so day 1 is page 0.
            CalendarFragment.getDayPager(this.owner).setCurrentItem(CalendarFragment.getDay(this.owner) - 1);
            CalendarFragment.refreshMonthGrid(this.owner);
            CalendarFragment.refreshDayView(this.owner);
        } else {
            CalendarFragment.onFetchCalendar(this.owner, true);
        }
        return;
    }
}
