package com.bridabex.whiteglove.bl.calendar;

import java.util.Calendar;

import c.e.a.Function0;
import c.e.b.Lambda;

/**
 * Supplies the single Calendar instance that the date helpers share, built lazily on first use.
 */
final class CalendarProvider extends Lambda implements Function0<Calendar> {
    public static final CalendarProvider INSTANCE = new CalendarProvider();

    CalendarProvider() {
        super(0);
    }

    @Override // c.e.a.Function0
    public Calendar invoke() {
        // Uses the default time zone and locale at the time of first use.
        Calendar instance = Calendar.getInstance();
        return instance;
    }
}
