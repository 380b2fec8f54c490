/*
 * Holds one scheduled inspection: day of month, "HH:mm" time, store id and number, status and
 * points. toDate joins day and time with a given month and year into a local Date; compareTo
 * orders by time of day alone.
 */
package com.bridabex.whiteglove.logic;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Inspection implements Comparable
{
    public String time;
    public String storeNumber;
    public int storeId;
    public int status;
    public int points;
    public int day;
    
    public Inspection(int day, String time, int storeId, String storeNumber, int status, int points,int timeZoneOffset)
    {
        this.day = day;
        this.time = time;
        this.storeId = storeId;
        this.status = status;
        this.points = points;
        this.storeNumber = storeNumber;
    }

    /**
     * Month is 1-based and shifted to Calendar's 0-based field, and seconds and milliseconds are
     * zeroed. Example: day 5, "07:45", month 3 sets MONTH 2 and 07:45:00.000 in the default time
     * zone.
     */
    public Date toDate(int month, int year) {
        Calendar cal = Calendar.getInstance();

        cal.set(Calendar.YEAR,year);
        cal.set(Calendar.MONTH,month-1);
        cal.set(Calendar.DAY_OF_MONTH, this.day);

        cal.set(Calendar.HOUR_OF_DAY,Integer.valueOf(time.split(":")[0]));
        cal.set(Calendar.MINUTE,Integer.valueOf(time.split(":")[1]));
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTime();
    }

    /**
     * Day plays no part here: "09:05" sorts before "14:30" whatever their days.
     */
    @Override
    public int compareTo(Object other)
    {
        Inspection o = (Inspection)other;

        SimpleDateFormat parseFormat = new SimpleDateFormat("HH:mm", java.util.Locale.US);
        Date myTime = null;
        try {
            myTime = parseFormat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date otherTime = null;
        try {
            otherTime = parseFormat.parse(o.time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return myTime.compareTo(otherTime);
    }
}
