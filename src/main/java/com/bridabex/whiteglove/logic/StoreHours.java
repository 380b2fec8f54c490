package com.bridabex.whiteglove.logic;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class StoreHours
{
	/**
	 * Minutes run from 0 (midnight) to lastMinute, 1439, which is 11:59 PM.
	 */
	public static int minMinute = 0;
	public static int minutesPerDay = (60 * 24);
	public static int lastMinute = minutesPerDay - 1;


    public enum StoreTimeType
    {
        /**
         * The operating time span.
         */
        SWStoreTimeTypeOperating,

        /**
         * The ordering time span.
         */
        SWStoreTimeTypeOrdering,

        /**
         * The delivery time span.
         */
        SWStoreTimeTypeDelivery
    }

	/**
	 * Helper class for returning integer values back via an output parameter.
	 */
	public class IntHolder
	{
		public int value;

		public IntHolder(int value)
		{
			this.value = value;
		}
	}

	/**
	 * Pads minutes to two digits, so 5 becomes "05".
	 */
	static DecimalFormat minuteFormat = new DecimalFormat("00");

	/**
	 * Converts minutes since midnight to 12-hour text. For example 0 gives "12:00 AM", 720 gives
	 * "12:00 PM" and 1439 gives "11:59 PM". Values of 1440 or more give hours past 12.
	 */
	public static String formatTime(int minutes)
	{
		int hrs = minutes / 60;
		int mins = minutes % 60;
		boolean pm = hrs > 11;

		if (hrs > 11)
			hrs -= 12;

		if (hrs == 0)
			hrs = 12;

		return String.format(Locale.US, "%d:%s %s", hrs, minuteFormat.format(mins), pm ? "PM" : "AM");
	}

    /**
     * Gets the range of operating hours for one day.
     * @param store The store to query.
     * @param weekDay The week day to query.
     * @param startMinutes Where to write the starting time measured in minutes from the start of the day. 0 means midnight and 1439 means 11:59:59 PM.
     * @param endMinutes Where to write the ending time measured in minutes from the start of the day. 0 means midnight and 1439 means 11:59:59 PM.
     * @return Returns the name of day that minute values were copied for. Returns an empty string if given day value is not 1..7.
     */
    public static String copyOperatingHours(Store store, int weekDay, IntHolder startMinutes, IntHolder endMinutes)
    {
        // Outside 1..7 the holders keep their prior values and an empty name is returned.
        String day = "";
        // Day numbers match Calendar.DAY_OF_WEEK, where Sunday is 1.
        switch(weekDay)
        {
            case 1: // .SWWeekDaySunday:
                startMinutes.value = store.openSun;
                endMinutes.value = store.closeSun;
                day = "Sunday";
                break;

            case 2: // .SWWeekDayMonday:
                startMinutes.value = store.openMon;
                endMinutes.value = store.closeMon;
                day = "Monday";
                break;

            case 3: // .SWWeekDayTuesday:
                startMinutes.value = store.openTue;
                endMinutes.value = store.closeTue;
                day = "Tuesday";
                break;

            case 4: // .SWWeekDayWednesday:
                startMinutes.value = store.openWed;
                endMinutes.value = store.closeWed;
                day = "Wednesday";
                break;

            case 5: // .SWWeekDayThursday:
                startMinutes.value = store.openThu;
                endMinutes.value = store.closeThu;
                day = "Thursday";
                break;

            case 6: // .SWWeekDayFriday:
                startMinutes.value = store.openFri;
                endMinutes.value = store.closeFri;
                day = "Friday";
                break;

            case 7: //  .SWWeekDaySaturday:
                startMinutes.value = store.openSat;
                endMinutes.value = store.closeSat;
                day = "Saturday";
                break;
        }

        return day;
    }

    /**
     * Same as copyOperatingHours but with the ordering window. Returns an empty string and leaves
     * the holders untouched if weekDay is not 1..7.
     */
    public static String copyOrderingHours(Store store, int weekDay, IntHolder startMinutes, IntHolder endMinutes)
    {
        String day = "";
        switch(weekDay)
        {
            case 1: // .SWWeekDaySunday:
                startMinutes.value = store.orderStartSun;
                endMinutes.value = store.orderEndSun;
                day = "Sunday";
                break;

            case 2: // .SWWeekDayMonday:
                startMinutes.value = store.orderStartMon;
                endMinutes.value = store.orderEndMon;
                day = "Monday";
                break;

            case 3: // .SWWeekDayTuesday:
                startMinutes.value = store.orderStartTue;
                endMinutes.value = store.orderEndTue;
                day = "Tuesday";
                break;

            case 4: // .SWWeekDayWednesday:
                startMinutes.value = store.orderStartWed;
                endMinutes.value = store.orderEndWed;
                day = "Wednesday";
                break;

            case 5: // .SWWeekDayThursday:
                startMinutes.value = store.orderStartThu;
                endMinutes.value = store.orderEndThu;
                day = "Thursday";
                break;

            case 6: // .SWWeekDayFriday:
                startMinutes.value = store.orderStartFri;
                endMinutes.value = store.orderEndFri;
                day = "Friday";
                break;

            case 7: //  .SWWeekDaySaturday:
                startMinutes.value = store.orderStartSat;
                endMinutes.value = store.orderEndSat;
                day = "Saturday";
                break;
        }

        return day;
    }

    /**
     * Same as copyOperatingHours but with the delivery window. Returns an empty string and leaves
     * the holders untouched if weekDay is not 1..7.
     */
    public static String copyDeliveryHours(Store store, int weekDay, IntHolder startMinutes, IntHolder endMinutes)
    {
        String day = "";
        switch(weekDay)
        {
            case 1: // .SWWeekDaySunday:
                startMinutes.value = store.deliveryStartSun;
                endMinutes.value = store.deliveryEndSun;
                day = "Sunday";
                break;

            case 2: // .SWWeekDayMonday:
                startMinutes.value = store.deliveryStartMon;
                endMinutes.value = store.deliveryEndMon;
                day = "Monday";
                break;

            case 3: // .SWWeekDayTuesday:
                startMinutes.value = store.deliveryStartTue;
                endMinutes.value = store.deliveryEndTue;
                day = "Tuesday";
                break;

            case 4: // .SWWeekDayWednesday:
                startMinutes.value = store.deliveryStartWed;
                endMinutes.value = store.deliveryEndWed;
                day = "Wednesday";
                break;

            case 5: // .SWWeekDayThursday:
                startMinutes.value = store.deliveryStartThu;
                endMinutes.value = store.deliveryEndThu;
                day = "Thursday";
                break;

            case 6: // .SWWeekDayFriday:
                startMinutes.value = store.deliveryStartFri;
                endMinutes.value = store.deliveryEndFri;
                day = "Friday";
                break;

            case 7: //  .SWWeekDaySaturday:
                startMinutes.value = store.deliveryStartSat;
                endMinutes.value = store.deliveryEndSat;
                day = "Saturday";
                break;
        }

        return day;
    }

    /**
     * Indicates if this store is open 24 hours a day, 7 days a week.
     * @param store The store to query.
     * @return Returns true if 24/7.
     */
	public static boolean isOpen24Hours(Store store)
    {
        // The result is cached in store.loaded, but only a true result sticks; false is recomputed
        // on every call. Editing hours after a true result will not clear it.
        if (!store.loaded)
        {
			// All days start at midnight and end at 11:59:59 PM.
			store.loaded = isFullDay(store.openSun, store.closeSun) &&
					isFullDay(store.openMon, store.closeMon) &&
					isFullDay(store.openTue, store.closeTue) &&
					isFullDay(store.openWed, store.closeWed) &&
					isFullDay(store.openThu, store.closeThu) &&
					isFullDay(store.openFri, store.closeFri) &&
					isFullDay(store.openSat, store.closeSat);
        }

        return store.loaded;
    }

	/**
	 * Checks input to see if they are equivalent to all 24 hours of the day with no gaps.
	 * @param openMins The opening time measured in minutes from the start of the day. 0 means midnight and 1439 means 11:59:59 PM.
	 * @param closeMins The closing time measured in minutes from the start of the day. 0 means midnight and 1439 means 11:59:59 PM.
	 * @return Returns true if the opening and closing minutes indicate open 24 hrs/day.
	 */
	public static boolean isFullDay(int openMins, int closeMins)
	{
		// Only exactly 0 to 1439 counts as a full day; 0 to 1440 does not.
		boolean gapless = (openMins == minMinute && closeMins == lastMinute);
		return gapless;
	}

	/**
	 * Indicates if a store is opened for business at a given time.
	 * @param store The store to query.
	 * @param time The specific time of day to look for.
	 * @return Returns true if the store operating hours include the given time of the day for the time zone.
	 */
    public static boolean isOpenAt(Store store, Date time)
    {
        // Local components of the date.
        GregorianCalendar cal = new GregorianCalendar();
        // The weekday and time are taken in the store's own zone, not the device's zone.
        cal.setTimeZone(TimeZone.getTimeZone(store.timeZoneName));
        cal.setTime(time);

        // The instance exists only because IntHolder is an inner class and needs an enclosing
        // object.
        StoreHours store2 = new StoreHours();
        int weekDay = cal.get(Calendar.DAY_OF_WEEK);

        IntHolder openHolder = store2.new IntHolder(0);
        IntHolder closeHolder = store2.new IntHolder(0);

        copyOperatingHours(store, weekDay, openHolder, closeHolder);

        int openMins = openHolder.value;
        int closeMins = closeHolder.value;

        // midnight to midnight is not open.
		// open & close cannot be reversed like 3:00 PM to 6:00 AM.
        if (openMins == 0 && closeMins == 0)
			return false;

        // Check range.
        int totalMins = (cal.get(Calendar.HOUR_OF_DAY) * 60) + cal.get(Calendar.MINUTE);

        // Any seconds past the minute round up. For example 9:00:30 counts as 541, so with a close
        // time of 540 the store is closed.
        if (cal.get(Calendar.SECOND) > 0)
            totalMins++;

        // Both ends are inclusive; a time exactly at closeMins still counts as open.
        return totalMins >= openMins && totalMins <= closeMins;
    }

	/**
	 * Gets the name of the week day.
	 * @param day The day value to get the name for. Acceptable values are 1 .. 7 for Sunday .. Saturday.
	 * @return Returns week day name or null if not a valid day.
	 */
	public static String dayName(int day)
	{
		switch(day)
		{
			case 1: // .SWWeekDaySunday:
				return "Sunday";

			case 2: // .SWWeekDayMonday:
				return "Monday";

			case 3: // .SWWeekDayTuesday:
				return "Tuesday";

			case 4: // .SWWeekDayWednesday:
				return "Wednesday";

			case 5: // .SWWeekDayThursday:
				return "Thursday";

			case 6: // .SWWeekDayFriday:
				return "Friday";

			case 7: //  .SWWeekDaySaturday:
				return "Saturday";
		}

		// The names are English only and do not depend on the locale.
		return null;
	}
}
