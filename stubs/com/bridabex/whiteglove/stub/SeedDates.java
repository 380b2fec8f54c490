package com.bridabex.whiteglove.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.Month;
import java.time.YearMonth;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.Iterator;
import java.util.Locale;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the back end's stand-in: the seed's evaluations, calendar, reports and KPI figures are
 * dated around its "seedMonth" (yyyy-MM). {@link #moved} moves every date in them by whole months
 * so that month is the current one: each keeps its day of the month (the month's last day at
 * most) and time of day, and the names and paths built from dates move with them. The rest of
 * the seed (versions, waivers, expiry dates) stays as written.
 */
class SeedDates {

    static final String[] DATED = {"inspectionCalendar", "toDoLists", "evaluations", "documents", "evalCriteria",
            "auvData", "keyInitiatives"};
    /** yyyy-MM[-dd], and yyyy_MM or yyyy\MM in file names and paths. */
    private static final Pattern YEAR_MONTH = Pattern.compile("(?<!\\d)(20\\d\\d)([-_\\\\])(0[1-9]|1[0-2])(?:-(\\d\\d))?(?!\\d)");
    /** MM/dd/yyyy. */
    private static final Pattern US_DATE = Pattern.compile("(?<!\\d)(0[1-9]|1[0-2])/(\\d\\d)/(20\\d\\d)(?!\\d)");
    /** "November 2026" in the reports' text. */
    private static final Pattern MONTH_NAME = Pattern.compile("\\b(January|February|March|April|May|June|July|August|September|October|November|December) (20\\d\\d)\\b");

    private final long months;
    private final int years;

    private SeedDates(YearMonth from, YearMonth to) {
        months = from.until(to, ChronoUnit.MONTHS);
        years = to.getYear() - from.getYear();
    }

    /** The seed, its dated parts moved to the current month. */
    static JSONObject moved(JSONObject seed) throws JSONException {
        SeedDates dates = new SeedDates(YearMonth.parse(seed.getString("seedMonth")), YearMonth.now());
        for (String key : DATED)
            if (seed.has(key))
                seed.put(key, dates.move(seed.get(key)));
        return seed;
    }

    private Object move(Object value) throws JSONException {
        if (value instanceof JSONArray) {
            JSONArray out = new JSONArray();
            for (int i = 0; i < ((JSONArray) value).length(); i++)
                out.put(move(((JSONArray) value).get(i)));
            return out;
        }
        if (value instanceof JSONObject) {
            JSONObject in = (JSONObject) value, out = new JSONObject();
            for (Iterator<String> keys = in.keys(); keys.hasNext(); ) {
                String key = keys.next();
                out.put(move(key), move(in.get(key)));
            }
            // A month given as numbers ("year", "month"), or a year of monthly figures.
            if (in.opt("year") instanceof Number && in.opt("month") instanceof Number) {
                YearMonth month = YearMonth.of(in.getInt("year"), in.getInt("month")).plusMonths(months);
                out.put("year", month.getYear()).put("month", month.getMonthValue());
            } else if (in.opt("year") instanceof Number) {
                out.put("year", in.getInt("year") + years);
            }
            return out;
        }
        return value instanceof String ? move((String) value) : value;
    }

    private String move(String text) {
        text = replace(text, YEAR_MONTH, m -> {
            YearMonth month = YearMonth.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(3))).plusMonths(months);
            return String.format(Locale.US, "%04d%s%02d", month.getYear(), m.group(2), month.getMonthValue())
                    + (m.group(4) == null ? "" : String.format(Locale.US, "-%02d", Math.min(Integer.parseInt(m.group(4)), month.lengthOfMonth())));
        });
        text = replace(text, US_DATE, m -> {
            YearMonth month = YearMonth.of(Integer.parseInt(m.group(3)), Integer.parseInt(m.group(1))).plusMonths(months);
            return String.format(Locale.US, "%02d/%02d/%04d", month.getMonthValue(),
                    Math.min(Integer.parseInt(m.group(2)), month.lengthOfMonth()), month.getYear());
        });
        return replace(text, MONTH_NAME, m -> {
            YearMonth month = YearMonth.of(Integer.parseInt(m.group(2)), Month.valueOf(m.group(1).toUpperCase(Locale.US))).plusMonths(months);
            return month.getMonth().getDisplayName(TextStyle.FULL, Locale.US) + " " + month.getYear();
        });
    }

    private static String replace(String text, Pattern pattern, Function<Matcher, String> replacement) {
        StringBuffer out = new StringBuffer();
        Matcher m = pattern.matcher(text);
        while (m.find())
            m.appendReplacement(out, Matcher.quoteReplacement(replacement.apply(m)));
        m.appendTail(out);
        return out.toString();
    }
}
