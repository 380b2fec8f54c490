/*
 * Supplies a new Calendar from Calendar.getInstance(), in the default time zone and locale, as the
 * initializer for DateUtilsKt's lazily created shared calendar.
 */
package com.bridabex.whiteglove.bl.calendar;

import java.util.Calendar;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class CalendarProvider extends Lambda<Calendar> implements Function0<Calendar> {
    public static final CalendarProvider INSTANCE = new CalendarProvider();

    CalendarProvider() {
        // Arity 0 matches Function0: invoke takes no arguments.
        super(0);
    }

    @Override // kotlin.jvm.functions.Function0
    public Calendar invoke() {
        Calendar instance = Calendar.getInstance();
        return instance;
    }
}
