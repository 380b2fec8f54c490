/*
 * Sets chosen calendar fields on a Date and derives the first and last moment of its month. Every
 * helper goes through one lazily created Calendar supplied by CalendarProvider, so all results use
 * the default time zone at the moment that Calendar was made. Each call overwrites that shared
 * instance's time before reading it back.
 */
package com.bridabex.whiteglove.bl.calendar;

import java.util.Calendar;
import java.util.Date;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.PropertyReference0Impl;
import kotlin.reflect.KProperty;

public final class DateUtilsKt {
    static final KProperty[] PROPERTIES;
    private static final Lazy calendarLazy;

    static {
        // Reflective reference to the lazily delegated calendar property, stored at index 0 of
        // PROPERTIES and looked up by getCalendar.
        PropertyReference0Impl calendarProperty = new PropertyReference0Impl(Reflection.getOrCreateKotlinPackage(DateUtilsKt.class, "whiteGlove_release"), "calendar", "getCalendar()Ljava/util/Calendar;");
        Reflection.property0(calendarProperty);
        PROPERTIES = new KProperty[]{calendarProperty};
        // The Lazy runs CalendarProvider on first access only; every later getCalendar call
        // returns the same Calendar.
        calendarLazy = LazyKt.lazy(CalendarProvider.INSTANCE);
    }

    // Each set bit of defaultMask (bit 0 = year ... bit 5 = second) turns that argument into -1,
    // which leaves the field unchanged. The month is 1-based.
    public static Date withDateFields(Date date, int year, int month, int day, int hour, int minute, int second, int defaultMask) {
        if ((defaultMask & 1) != 0) {
            year = -1;
        }
        if ((defaultMask & 2) != 0) {
            month = -1;
        }
        if ((defaultMask & 4) != 0) {
            day = -1;
        }
        if ((defaultMask & 8) != 0) {
            hour = -1;
        }
        if ((defaultMask & 16) != 0) {
            minute = -1;
        }
        if ((defaultMask & 32) != 0) {
            second = -1;
        }
        Intrinsics.checkParameterIsNotNull(date, "$this$with");
        // The shared calendar starts from the given date, so any field left unset, and the
        // milliseconds, keep the input's values.
        getCalendar().setTime(date);
        // A year of 0 counts as set, while month and day need values above 0, so passing 0 for
        // either leaves it unchanged. Calendar fields 1, 2, 5, 11, 12 and 13 are YEAR, MONTH,
        // DAY_OF_MONTH, HOUR_OF_DAY, MINUTE and SECOND.
        if (year > -1) {
            getCalendar().set(1, year);
        }
        if (month > 0) {
            getCalendar().set(2, month - 1);
        }
        if (day > 0) {
            getCalendar().set(5, day);
        }
        if (hour > -1) {
            getCalendar().set(11, hour);
        }
        if (minute > -1) {
            getCalendar().set(12, minute);
        }
        if (second > -1) {
            getCalendar().set(13, second);
        }
        Date time = getCalendar().getTime();
        Intrinsics.checkExpressionValueIsNotNull(time, "calendar.time");
        return time;
    }

    public static final Date getEndOfMonth(Date date) {
        Intrinsics.checkParameterIsNotNull(date, "$this$endOfMonth");
        Intrinsics.checkParameterIsNotNull(date, "$this$endOfMonth");
        getCalendar().setTime(date);
        // getActualMaximum(DAY_OF_MONTH) gives the real length of the input's month, for example
        // 28 or 29 for February.
        int lastDayOfMonth = getCalendar().getActualMaximum(5);
        // Mask 3 drops the year and month arguments, so only the day and time change: a date in a
        // 30-day month becomes day 30 at 23:59:59 of that same month.
        return withDateFields(date, 0, 0, lastDayOfMonth, 23, 59, 59, 3);
    }

    public static final Date getBeginningOfMonth(Date date) {
        Intrinsics.checkParameterIsNotNull(date, "$this$beginningOfMonth");
        // Mask 3 again keeps the input's year and month, giving day 1 at 00:00:00.
        return withDateFields(date, 0, 0, 1, 0, 0, 0, 3);
    }

    public static final Calendar getCalendar() {
        Lazy lazy = calendarLazy;
        KProperty kProperty = PROPERTIES[0];
        return (Calendar) lazy.getValue();
    }
}
