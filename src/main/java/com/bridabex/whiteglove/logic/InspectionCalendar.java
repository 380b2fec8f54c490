/*
 * Loads a month's inspection schedule for the signed-in field consultant and indexes it for
 * calendar screens. loadCalendar fetches the month's JSON from the server or a per-role cache,
 * parses it into time-sorted Inspection objects, matches each to store details by storeId, and
 * wraps each match in a child InspectionCalendar holding one inspection and its store. The results
 * replace entriesByStore, keyed by store number, and entriesByDate, keyed "day|month|year". weeks
 * is then rebuilt and the schedule synced to the device calendar. The class thus serves both as
 * month container and as each entry, whose getDay and getDate come from its inspection.
 */
package com.bridabex.whiteglove.logic;

import android.content.Context;
import android.os.AsyncTask;
import android.util.SparseArray;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import com.bridabex.whiteglove.core.ApiClient;
import com.bridabex.whiteglove.core.ErrorReporter;
import com.bridabex.whiteglove.bl.calendar.CalendarUtilsKt;

import org.json.JSONArray;
import org.json.JSONObject;

public class InspectionCalendar extends DateLookup {

    /**
     * Keyed by store number in insertion order; a later inspection for the same store number
     * replaces the earlier one here, though both stay in entriesByDate.
     */
    public LinkedHashMap<String,InspectionCalendar> entriesByStore = new LinkedHashMap<String,InspectionCalendar>();
    public List<Inspection> inspections = new ArrayList<Inspection>();
    /**
     * When false, loadCalendar skips the store lookup, so no entries are built.
     */
    public Boolean enabled = true;
    /**
     * Maps week numbers, contiguous from 1, to lists of "day|month|year" keys; rebuilt by
     * fillWeeks.
     */
    public SparseArray<List<String>> weeks = new SparseArray<List<String>>();
    /**
     * When non-null, overrides the session role for the API client, the calendar cache key and the
     * store lookup.
     */
    public String role = null;
    public Inspection inspection;
    public Store2 store;
    public JSONArray calendarJson;
    public Boolean passedInspection = false;


    public InspectionCalendar() {

    }

    /**
     * Builds an entry instance wrapping one inspection and its store; getDay and getDate need this
     * form.
     */
    public InspectionCalendar(Inspection inspection,Store2 store2) {
        this.inspection = inspection;
        this.store = store2;
    }

    /**
     * Keys use unpadded numbers, e.g. day 7 of month 3 is "7|3|" followed by the year, matching
     * the keys built in loadCalendar and fillWeeks.
     */
    private HashMap<String, List<InspectionCalendar>> entriesByDate = new HashMap<String, List<InspectionCalendar>>();

    /**
     * Distinct store ids in first-seen order, refilled on each parseInspections call.
     */
    List<Integer> storeIds;

	/**
	 * Returns an empty new list rather than null for a day with no entries.
	 */
	public List<InspectionCalendar> getEntries(String day) {
        List<InspectionCalendar> inspectionPlans = entriesByDate.get(day);

        if (inspectionPlans == null)
            inspectionPlans = new ArrayList<InspectionCalendar>();

        return inspectionPlans;
	}

	/**
	 * Walks day 1 to the month's last day, so the result is in day order with each day's entries
	 * in their stored order. Month is 1-based.
	 */
	public List<InspectionCalendar> getMonthEntries(int year, int month) {
	    List<InspectionCalendar> monthInspections = new ArrayList<>();

        Calendar cal = Calendar.getInstance();
        cal.set(year,month-1,1);
        int lastDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

        for (int i=0;i<lastDay; i++) {
            List<InspectionCalendar> dayInspections = entriesByDate.get((i+1) + "|" + month + "|" + year);

            if (dayInspections != null) {
                monthInspections.addAll(dayInspections);
                InspectionCalendar inspection = dayInspections.get(0);
                Boolean addRegions = true;

            }
        }

	    return monthInspections;
    }

    /**
     * Each stage checks errorReporter and returns an empty map early, leaving the previous maps
     * and weeks untouched. On an exception the catch records it and the partial results still
     * replace both maps.
     */
    public LinkedHashMap<String, InspectionCalendar> loadCalendar(Context context, int month, int year, AsyncTask<?,?,?> asyncTask, ErrorReporter errorReporter, Boolean cacheEnabled) {
        LinkedHashMap<String, InspectionCalendar> inspections = new LinkedHashMap<String,InspectionCalendar>();
        HashMap< String, List<InspectionCalendar>> inspectionsByDate = new HashMap<>();

        try {
            JSONArray calendar = fetchCalendarJson(month,year,context,errorReporter,cacheEnabled);

            if (errorReporter.hasError())
                return inspections;

            List<Inspection> insps = parseInspections(month, year, calendar, errorReporter,asyncTask);

            if (errorReporter.hasError())
                return inspections;

            // Stores are only fetched when there is something to match and the calendar is
            // enabled.
            if (insps.size() > 0
                    && enabled) {
                Store2 storeManager = new Store2();
                WhiteGlovePreferences prefs = WhiteGlovePreferences.getInstance(context.getApplicationContext());
                JSONArray stores = storeManager.fetchPartialStoreInfo(month, year, context, errorReporter, cacheEnabled, null, role==null?prefs.getSessionRole():role);
                if (errorReporter.hasError())
                    return inspections;

                for (int i = 0; i < insps.size(); i++) {
                    // Cancellation returns the partial map without replacing entriesByStore or
                    // entriesByDate.
                    if (asyncTask != null
                            && asyncTask.isCancelled())
                        return inspections;

                    int storeId = insps.get(i).storeId;
                    // Linear search for the first store whose storeId matches; an inspection with
                    // no matching store is dropped.
                    int storeIdx = -1;
                    for (int c = 0; c < stores.length(); c++) {
                        JSONObject store = stores.getJSONObject(c);
                        if (store.getInt("storeId") == storeId) {
                            storeIdx = c;
                            break;
                        }
                    }
                    if (storeIdx != -1) {
                        JSONObject store = stores.getJSONObject(storeIdx);

                        InspectionCalendar inspectionPlan = new InspectionCalendar(insps.get(i),storeManager.fromJson(store));
                        inspections.put(inspectionPlan.store.storeNumber, inspectionPlan);
                        int day = insps.get(i).day;

                        if (inspectionsByDate.containsKey(day + "|" + month + "|" + year))
                            inspectionsByDate.get(day + "|" + month + "|" + year).add(inspectionPlan);
                        else {
                            List<InspectionCalendar> dayEntries = new ArrayList<>();
                            dayEntries.add(inspectionPlan);
                            inspectionsByDate.put(day + "|" + month + "|" + year, dayEntries);
                        }
                    }
                }
            }
        } catch (Exception e) {
            errorReporter.setError(e,"client",-1);
        }

        entriesByStore.clear();
        entriesByStore = inspections;

        entriesByDate.clear();
        entriesByDate = inspectionsByDate;

        // FILL WEEKS DATA --------------------------------------------------------------------------------------
        fillWeeks(weeks,month,year,context,false);

        // SYNC WITH DEVICE CALENDAR
        CalendarUtilsKt.INSTANCE.syncFCScheduleToCalendar(context,this, month,year);

        return inspections;
    }

    /**
     * Scans weeks 1 to weeks.size(), which relies on the keys being contiguous from 1; returns the
     * 1-based week holding the key, or -1.
     */
    public int findWeekIndex(String value) {
        for (int i=0;i<weeks.size();i++) {
            if (weeks.get(i+1).indexOf(value) >= 0)
                return i+1;
        }
        return -1;
    }


    /**
     * Maps the stored week-start preference 0 to 5 onto Monday to Saturday; any other value means
     * Sunday.
     */
    int getFirstDayOfWeek(Context context) {
        WhiteGlovePreferences prefs = WhiteGlovePreferences.getInstance(context.getApplicationContext());
        switch(prefs.getWeekStartDay()) {
            case 0: return Calendar.MONDAY;
            case 1: return Calendar.TUESDAY;
            case 2: return Calendar.WEDNESDAY;
            case 3: return Calendar.THURSDAY;
            case 4: return Calendar.FRIDAY;
            case 5: return Calendar.SATURDAY;
        }
        return Calendar.SUNDAY;
    }

    /**
     * Groups each day of the month into weeks, starting a new week on each day that matches the
     * preferred first weekday, except day 1. Example with a Monday start and a month beginning on
     * a Wednesday: days 1 to 5 form week 1 and day 6 opens week 2.
     */
    void fillWeeks(SparseArray<List<String>> weeks,int month, int year, Context context, Boolean filterPreviousNextDays) {
        int firstDayOfWeek = getFirstDayOfWeek(context);
        List<String> week;
        weeks.clear();
        int w = 1;
        Calendar cal = Calendar.getInstance();
        cal.set(year,month-1,1);

        int lastDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

        for (int i = 0; i < lastDay; i++)
        {
            // clear() resets every field, including the time of day, before each date is set.
            cal.clear();
            cal.set(year, month - 1, i + 1);
            if (i > 0
                    && (cal.get(Calendar.DAY_OF_WEEK) == firstDayOfWeek))
                w += 1;

            if (weeks.indexOfKey(w)>=0) {
                week = weeks.get(w);
                week.add((i+1) +"|"+month+"|"+year);
            }
            else {
                week = new ArrayList<String>();
                week.add((i+1) + "|" + month + "|" + year);
                weeks.put(w, week);
            }
        }

        // When requested, pads week 1 backward to the first weekday and the last week forward to
        // the weekday before it, using the adjoining months' keys, so each padded week spans seven
        // days.
        if (filterPreviousNextDays) {
            // ADD PREVIOUS DAYS FROM PREVIOUS MONTH
            week = weeks.get(1);
            cal.clear();
            cal.set(year,month-1,Integer.valueOf(week.get(0).split("\\|")[0]));
            while (cal.get(Calendar.DAY_OF_WEEK) != firstDayOfWeek)
            {
                cal.add(Calendar.DATE, -1);
                week.add(0,cal.get(Calendar.DAY_OF_MONTH)+"|"+(cal.get(Calendar.MONTH)+1)+"|"+cal.get(Calendar.YEAR));
            }

            //ADD DAYS OF NEXT MONTH
            week = weeks.get(weeks.size());
            cal.clear();
            cal.set(year,month-1,Integer.valueOf(week.get(week.size()-1).split("\\|")[0]));

            // Weekday before the start day; Calendar.SUNDAY is 1, so a Sunday start wraps to
            // SATURDAY and a Monday (2) start gives Sunday (1).
            int lastDayOfWeek = firstDayOfWeek==Calendar.SUNDAY?Calendar.SATURDAY:firstDayOfWeek-1;
            while (cal.get(Calendar.DAY_OF_WEEK) != lastDayOfWeek) {
                cal.add(Calendar.DATE, 1);
                week.add(week.size(), cal.get(Calendar.DAY_OF_MONTH)+"|"+(cal.get(Calendar.MONTH)+1)+"|"+cal.get(Calendar.YEAR));
            }

        }
    }

    /**
     * Returns the month's calendar array, preferring the server when online. A cache for the
     * active role is tried first; a generic "calendar" cache is used only when the session role is
     * neither DISTRICTMANAGER nor MUO. When allowCache is false, a failed or offline fetch returns
     * null with a message instead of reading the cache.
     */
    JSONArray fetchCalendarJson(int m, int y, Context context, ErrorReporter errorReporter, Boolean allowCache) {
        try {
            ApiClient apiClient = new ApiClient(context);
            if (role != null)
                apiClient.role = role;

            JsonCache jsonCache = new JsonCache(context);

            WhiteGlovePreferences prefs = WhiteGlovePreferences.getInstance(context.getApplicationContext());
            // Role used for the cache key: the override if set, else the session role.
            String cacheRole = (role==null?prefs.getSessionRole():role);
            Boolean roleCacheExist = jsonCache.cacheExists("",jsonCache.calendarKey(cacheRole),y,m);
            Boolean calendarCacheExist = jsonCache.cacheExists("","calendar",y,m)
                                && !prefs.getSessionRole().equals("DISTRICTMANAGER")
                                && !prefs.getSessionRole().equals("MUO");


            if (apiClient.isOnline()) {
                // Placeholders are replaced with the consultant id, 1-based month and year;
                // Pattern.quote keeps the braces from being read as regex syntax.
                String url = "/FieldConsulant/{FieldConsultantId}/InspectionCalendar/Month/{Month}/Year/{Year}"
                        .replaceAll(Pattern.quote("{FieldConsultantId}"), Integer.toString(prefs.getFcId()))
                        .replaceAll(Pattern.quote("{Month}"), Integer.toString(m))
                        .replaceAll(Pattern.quote("{Year}"), Integer.toString(y));

                errorReporter = apiClient.get(url,errorReporter);

                if (errorReporter.hasError()) {
                    // A server error falls back to cache only if a cache exists and caching is
                    // allowed; the role cache wins over the generic one.
                    if ((!roleCacheExist && !calendarCacheExist)
                            || !allowCache) {
                        errorReporter.reset();
                        errorReporter.setMessage("Could not connect to the server and no data found in cache. Please try again later.");
                        return null;
                    }
                    else {
                        errorReporter.reset();
                        String values = roleCacheExist?jsonCache.loadJson("",jsonCache.calendarKey(cacheRole),y,m):jsonCache.loadJson("","calendar",y,m);
                        calendarJson = new JSONArray(values);
                        return calendarJson;
                    }
                }

                // The response body arrives in errorReporter.label and is cached under the role
                // key before parsing, so later offline loads can reuse it.
                String response = errorReporter.label;
                String cacheKey = jsonCache.calendarKey(cacheRole);
                jsonCache.saveJson(response,"",cacheKey,y,m);

                calendarJson = new JSONArray(response);
                return calendarJson;
            }
            else {
                if ((roleCacheExist || calendarCacheExist)
                    && allowCache) {
                    String values = roleCacheExist?jsonCache.loadJson("",jsonCache.calendarKey(cacheRole),y,m):jsonCache.loadJson("","calendar",y,m);
                    calendarJson = new JSONArray(values);
                    return calendarJson;
                }
                else {
                    errorReporter.reset();
                    errorReporter.setMessage("Could not connect to the server and no data found in cache. Please try again later.");
                    return null;
                }
            }
        }
        catch(Exception e) {
            // Any failure, including unparsable cached JSON, is recorded and null is returned.
            errorReporter.setError(e,"client",-1);
        }

        return null;
    }

    /**
     * Sends a reschedule request carrying the store number, consultant id, the old slot converted
     * to UTC, the caller's newTime string unchanged, and the device's time zone offset. A status
     * other than "Success", compared ignoring case, sets a message with the server's errorMessage.
     */
    public void rescheduleInspection(Context context, Inspection inspection, String newTime, int year, int month, ErrorReporter errorReporter) {
        try {
            WhiteGlovePreferences preferences = WhiteGlovePreferences.getInstance(context.getApplicationContext());
            ApiClient apiClient = new ApiClient(context);
            WorkdayManager workdayManager = new WorkdayManager(context);

            JSONObject rescheduleJson = new JSONObject();
            rescheduleJson.put("storeNumber",inspection.storeNumber);
            rescheduleJson.put("fcId",preferences.getFcId());
            // The old time is built in local time and formatted in UTC; e.g. local 09:00 in a zone
            // at UTC+2 is sent as "...T07:00".
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US);
            df.setTimeZone(TimeZone.getTimeZone("UTC"));

            Calendar cal = Calendar.getInstance();
            cal.set(year,month-1,inspection.day);
            cal.set(Calendar.HOUR_OF_DAY,Integer.valueOf(inspection.time.split(":")[0]));
            cal.set(Calendar.MINUTE,Integer.valueOf(inspection.time.split(":")[1]));

            cal.setTimeZone(TimeZone.getDefault());
            rescheduleJson.put("oldInspectionTime",df.format(cal.getTime()));
            rescheduleJson.put("newInspectionTime",newTime);
            rescheduleJson.put("timeZone", workdayManager.getTimeZoneOffset());

            errorReporter = apiClient.post("/WhiteGlove/RescheduleInspection", rescheduleJson,null, errorReporter);

            if (errorReporter.hasError()) {
                return;
            }

            JSONObject response = apiClient.parseResponse(errorReporter);
            String status = response.getString("status");
            if (!status.equalsIgnoreCase("Success"))
                errorReporter.setMessage("Server error while scheduling evaluation: " + response.getString("errorMessage"));
        }
        catch(Exception e){
            errorReporter.setError(e,"client",-1);

        }
    }

    /**
     * Turns the server array into Inspection objects, one array element per day with an optional
     * "inspections" list. Each slot's "time" plus its timeZoneOffset minutes gives the local time,
     * and the day is read back afterwards because the shift can cross midnight: day 10, "23:30",
     * offset 60 becomes day 11, "00:30". Each element's list is sorted by time before being
     * appended.
     */
    List<Inspection>  parseInspections(int month, int year, JSONArray calendar, ErrorReporter errorReporter, AsyncTask<?,?,?> asyncTask) {
        Date time = new Date();
        SimpleDateFormat inputFormat = new SimpleDateFormat("HH:mm", Locale.US);
        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US);
        outputFormat.setTimeZone(TimeZone.getDefault());
        Calendar cal = Calendar.getInstance();

        // Reset on each call so storeIds holds only this month's distinct stores.
        if (storeIds == null)
            storeIds = new ArrayList<>();
        else
            storeIds.clear();

        List<Inspection> allInspections = new ArrayList();
        List<Inspection> weekInspections = new ArrayList();

        if (calendar != null) {
            try {
                for (int i = 0; i < calendar.length(); i++)
                {
                    // Cancellation returns what has been parsed so far without updating the
                    // inspections field.
                    if (asyncTask != null
                            && asyncTask.isCancelled())
                        return allInspections;

                    JSONObject week = calendar.getJSONObject(i);

                        int day = week.getInt("day");
                        JSONArray inspections = week.optJSONArray("inspections");

                        // The scratch list is reused; clearing it keeps one day's slots from
                        // leaking into the next.
                        weekInspections.clear();

                        if (inspections != null)
                        {
                            for (int j = 0; j < inspections.length(); j++)
                            {
                                if (asyncTask != null
                                        && asyncTask.isCancelled())
                                    return allInspections;

                                JSONObject inspectionTime = inspections.getJSONObject(j);

                                int storeId = inspectionTime.getInt("storeId");
                                int stats = inspectionTime.getInt("inspectionStatus");
                                int pts = inspectionTime.getInt("points");
                                int timeZoneOffset = inspectionTime.getInt("timeZoneOffset");
                                String num = inspectionTime.getString("storeNumber");

                                cal.clear();
                                cal.set(year, month-1, day);
                                cal.set(Calendar.HOUR_OF_DAY, Integer.valueOf(inspectionTime.getString("time").split(":")[0]));
                                cal.set(Calendar.MINUTE, Integer.valueOf(inspectionTime.getString("time").split(":")[1]));
                                cal.add(Calendar.MINUTE,timeZoneOffset);
                                cal.setTimeZone(TimeZone.getDefault());
                                time.setTime(cal.getTimeInMillis());
                                // Formats the shifted time back to "HH:mm" for the Inspection.
                                String tmpTime = inputFormat.format(time);

                                weekInspections.add(new Inspection(cal.get(Calendar.DAY_OF_MONTH), tmpTime, storeId, num, stats, pts,timeZoneOffset));
                                if (!storeIds.contains(storeId))
                                    storeIds.add(storeId);
                            }
                            // Sorting per element orders a day's slots by time; a slot moved to
                            // another day by its offset stays in its source element's group.
                            Collections.sort(weekInspections);
                            allInspections.addAll(weekInspections);
                        }

                }
            }
            catch (Exception e) {
                // A parse error records the failure but keeps the slots read so far, which still
                // replace the inspections field below.
                errorReporter.setError(e, "client", -1);
            }
        }

        inspections.clear();

        inspections = allInspections;

        return allInspections;
    }

    /**
     * Only valid on entry instances built with an Inspection; the container instance has none.
     */
    @Override
    public int getDay() { return inspection.day; }

    /**
     * Delegates to the inspection's toDate; month is 1-based.
     */
    @Override
    public Date getDate(int month, int year) {
        return inspection.toDate(month,year);
    }

}
