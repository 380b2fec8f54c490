/*
 * Holds one map marker's field consultant data and orders entries by timestamp, newest first.
 */
package com.bridabex.whiteglove.business.locator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LocatorEntry implements Comparable {

    public String title;
    public String storeNumber;
    public String timeStamp;
    public Double storeLongitude;
    public Double storeLatitude;
    public String fcLatitude;
    public String fcLongitude;
    public Boolean onBreak;
    public Boolean onLunch;
    public Boolean loggedIn;
    public String appVersion;
    public String accuracy;
    public String device;
    public String timeZoneOffset;
    public String timeZone;
    public String activityNumber;
    public String activityName;

    /**
     * Parses both timestamps in the device zone and negates the comparison, so a later time sorts
     * first. Parsing stops after the seconds, so any trailing offset is ignored; if either
     * timestamp fails to parse, the two entries count as equal.
     */
    @Override
    public int compareTo(Object o) {
        LocatorEntry target = (LocatorEntry) o;
        int resultInt = 0;
        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        try {
            Date date = utcFormat.parse(timeStamp);
            Date targetDate = utcFormat.parse(target.timeStamp);
            resultInt = Long.valueOf(date.getTime()).compareTo(targetDate.getTime());
            if (resultInt != 0)
                resultInt = -resultInt;
        } catch (Exception e) {
        }
        return resultInt;
    }
}
