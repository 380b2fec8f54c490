/*
 * Holds one day's time-tracking activities with regular, overtime and double-time totals, and also
 * serves as a helper that talks to the server through ApiClient. fetchReport builds a date-range
 * URL, either from explicit dates or from the week table in periods, which
 * InspectionCalendar.fillWeeks fills. It parses the JSON into one TimeReport per date and stores
 * the date-keyed map in days. groupDays then walks one week of periods and picks each day's report
 * from such a map, adding empty reports for missing dates and flagging the week's first and last
 * day. The PDF methods post a report request, download the file to app storage and open it in a
 * viewer, with ErrorReporter carrying both failures and response bodies.
 */
package com.bridabex.whiteglove.logic;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import com.bridabex.whiteglove.ImageUtils;
import com.bridabex.whiteglove.core.ApiClient;
import com.bridabex.whiteglove.core.ErrorReporter;
import com.bridabex.whiteglove.bl.tasks.StubAsyncTask;

public class TimeReport {
    /**
     * Key of this day in the report maps: the server's "date" string for fetched days, or a
     * yyyy-MM-dd string for days that groupDays creates.
     */
    public String dateKey;
    public List<Activity2> activities;

    /**
     * Day totals in milliseconds, taken from the server's "H:MM" strings by parseDuration rather
     * than summed from the activities.
     */
    public long totalRegular = 0;
    public long totalOvertime = 0;
    public long totalDoubleTime = 0;

    /**
     * Set lazily by ensureReportDir; stays null while external storage is not writable.
     */
    private File reportDir = null;

    /**
     * Builds a single day's report; the preferences singleton is fetched through the application
     * context.
     */
    public TimeReport(Context context, String dateKey, List<Activity2> activities) {
        this.dateKey = dateKey;
        this.activities = activities;
        this.context = context;

        this.preferences = WhiteGlovePreferences.getInstance(context.getApplicationContext());
    }

    /**
     * Create start and end marks for the days of the given week
     */
    public List<TimeReport> groupDays(HashMap<String, TimeReport> hashedList, int week, int month, int year) {
        List<TimeReport> reports;
        // Each week maps to a list of "day|month|year" strings, split on "|" so that index 0 is
        // the day, 1 is the month and 2 is the year.
        List<String> weeks = periods.get(week);
        reports = new ArrayList<TimeReport>();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < weeks.size(); i++) {
            // Clearing first resets the time-of-day fields, so every day formats the same way; the
            // month in the strings is 1-based while Calendar months are 0-based, hence the minus
            // one.
            calendar.clear();
            calendar.set(Integer.valueOf(weeks.get(i).split("\\|")[2]), Integer.valueOf(weeks.get(i).split("\\|")[1]) - 1,
                    Integer.valueOf(weeks.get(i).split("\\|")[0]));
            // The Locale.US yyyy-MM-dd form is the key used for lookup; a date absent from
            // hashedList gets an empty report, so every day of the week appears in the result.
            String newDate = dateFormat.format(calendar.getTime());
            TimeReport tmpReport = hashedList.get(newDate);
            if (tmpReport == null)
                tmpReport = new TimeReport(context, newDate, new ArrayList<Activity2>());

            // The flags are set on the objects taken from hashedList itself, so they stay on those
            // shared reports; a one-day week gets both flags.
            if (i == 0) {
                tmpReport.first = true;
            }

            if (i == weeks.size() - 1) {
                tmpReport.last = true;
            }

            reports.add(tmpReport);
        }

        return reports;
    }

    /**
     * Converts "H:MM" to milliseconds, e.g. "2:30" gives 2*3,600,000 + 30*60,000 = 9,000,000.
     * Blank text or text without a colon gives 0, and non-numeric parts throw
     * NumberFormatException.
     */
    long parseDuration(String value) {
        if (value.trim().equals("") || value.indexOf(":") == -1)
            return 0;
        long hours = Long.valueOf(value.split(":")[0]);
        long minutes = Long.valueOf(value.split(":")[1]);
        return hours * 60 * 60 * 1000 + minutes * 60 * 1000;
    }

    /**
     * Set by both constructors; every server call and file operation below uses them.
     */
    Context context;
    WhiteGlovePreferences preferences;

    /**
     * Helper instance used for fetching and exporting rather than for holding a day's data.
     */
    public TimeReport(Context context) {
        this.context = context;
        this.preferences = WhiteGlovePreferences.getInstance(context.getApplicationContext());
    }


    /**
     * Fetch the full time report for the given period from server
     */
    public LinkedHashMap<String, TimeReport> fetchReport(int fcId, AsyncTask<?, ?, ?> task, ErrorReporter error, int startDay, int startMonth, int
            startYear, int endDay, int endMonth, int endYear, Boolean useCalendarPeriods) {
        ApiClient client;
        // A LinkedHashMap keeps the days in the order the server lists them.
        LinkedHashMap<String, TimeReport> result = new LinkedHashMap<String, TimeReport>();

        try {
            client = new ApiClient(context);
            String method = "/TimeReport/GetFullReport/FieldConsultant/{fcId}/FromDate/{fromYear}/{fromMonth}/{fromDay}/ToDate/{toYear}/{toMonth}/{toDay}";
            method = method.replaceAll(Pattern.quote("{fcId}"), Integer.toString(fcId));
            // In this branch the start and end day arguments are ignored: periods is filled for
            // endMonth and endYear, and the range runs from the first day of week 1 to the last
            // day of week size(), which relies on weeks being keyed 1 through size().
            if (!useCalendarPeriods) {
                InspectionCalendar calendar = new InspectionCalendar();
                calendar.fillWeeks(periods, endMonth, endYear, context, true);
                String start = periods.get(1).get(0);
                List<String> lastWeek = periods.get(periods.size());
                String end = lastWeek.get(lastWeek.size() - 1);

                method = method.replaceAll(Pattern.quote("{fromYear}"), start.split("\\|")[2]);
                method = method.replaceAll(Pattern.quote("{fromMonth}"), start.split("\\|")[1]);
                method = method.replaceAll(Pattern.quote("{fromDay}"), start.split("\\|")[0]);
                method = method.replaceAll(Pattern.quote("{toYear}"), end.split("\\|")[2]);
                method = method.replaceAll(Pattern.quote("{toMonth}"), end.split("\\|")[1]);
                method = method.replaceAll(Pattern.quote("{toDay}"), end.split("\\|")[0]);
            } else {
                method = method.replaceAll(Pattern.quote("{fromYear}"), String.valueOf(startYear));
                method = method.replaceAll(Pattern.quote("{fromMonth}"), String.valueOf(startMonth));
                method = method.replaceAll(Pattern.quote("{fromDay}"), String.valueOf(startDay));
                method = method.replaceAll(Pattern.quote("{toYear}"), String.valueOf(endYear));
                method = method.replaceAll(Pattern.quote("{toMonth}"), String.valueOf(endMonth));
                method = method.replaceAll(Pattern.quote("{toDay}"), String.valueOf(endDay));
            }

            // Rounding is requested only when the option is enabled and the user's choice is also
            // true. The user's choice is their stored value if they changed it, otherwise the
            // default, so enabled with a user-set false sends no query.
            Boolean enableTimeSheetRound = preferences.getTimeSheetRoundOption();
            Boolean userTimeSheetRoundOption = preferences.getTimeSheetRoundOptionUserModified() ? preferences.getTimeSheetRoundOptionUser() : preferences
                    .getTimeSheetRoundOption();
            if (enableTimeSheetRound && userTimeSheetRoundOption) {
                method += "?rounded=1";
            }

            // client.get returns the reporter, whose label holds the response body on success; on
            // error null is returned and days is left unchanged.
            error = client.get(method, error);
            if (error.hasError())
                return null;

            JSONObject allDays = new JSONObject(error.label);

            JSONArray dates = allDays.getJSONArray("dates");
            for (int i = 0; i < dates.length(); i++) {
                // On cancellation the partly filled map is returned at once, and days is not
                // replaced.
                if (task != null && task.isCancelled())
                    return result;

                JSONObject date = dates.getJSONObject(i);
                JSONArray parsedActivities = date.getJSONArray("activities");
                JSONObject activity;
                Activity2 newActivity;
                List<Activity2> activities = new ArrayList<Activity2>();

                for (int j = 0; j < parsedActivities.length(); j++) {
                    activity = parsedActivities.getJSONObject(j);
                    String startAct = activity.getString("start");
                    String endAct = activity.getString("end");
                    String storeNumber = activity.optString("storeNumber");
                    String name = activity.getString("activity");

                    // Entries whose start equals their end have no length and are skipped.
                    if (startAct.equals(endAct))
                        continue;

                    int id = activity.getInt("activityId");
                    long timeTrackId = activity.getLong("timeTrackId");

                    // These are required fields; a missing one throws JSONException, which ends
                    // parsing in the catch below.
                    String startOriginal = activity.getString("originalStart");
                    String endOriginal = activity.getString("originalEnd");

                    long reg = parseDuration(activity.getString("reg"));
                    long ot = parseDuration(activity.getString("ot"));
                    long dt = parseDuration(activity.getString("dt"));

                    // manual entry
                    Boolean manualEntry = activity.optBoolean("manualEntry");
                    // timezone
                    int timezone = activity.optInt("timeZoneOffset");

                    //  mileage
                    Double startMileage = activity.optDouble("startMileage");
                    Double endMileage = activity.optDouble("endMileage");

                    newActivity = new Activity2(id, name, startAct, endAct, reg, ot, dt, timeTrackId, startOriginal, endOriginal, storeNumber, manualEntry,
                            timezone, startMileage, endMileage);

                    // The first kept entry is flagged isSynced and the last is flagged isDirty;
                    // an entry that is both first and last gets both flags.
                    if (activities.size() == 0) {
                        newActivity.isSynced = true;
                    }

                    activities.add(newActivity);
                }

                if (activities.size() > 0) {
                    activities.get(activities.size() - 1).isDirty = true;
                }

                TimeReport tReport = new TimeReport(context, date.getString("date"), activities);
                tReport.totalRegular = parseDuration(date.getString("totalReg"));
                tReport.totalDoubleTime = parseDuration(date.getString("totalDt"));
                tReport.totalOvertime = parseDuration(date.getString("totalOt"));
                // A repeated date replaces the earlier report but keeps its original position in
                // the map.
                result.put(date.getString("date"), tReport);
            }
        } catch (Exception e) {
            // Parse and network exceptions are recorded, and the method still returns whatever
            // days were parsed before the failure.
            error.setError(e, "client", -1);
        }

        // days is cleared before being replaced, so any caller still holding the previous map sees
        // it emptied.
        days.clear();
        days = result;

        return result;
    }

    /**
     * Convert a time value Long into "H:MM"
     */
    public String formatDuration(long time) {
        // Splits milliseconds into whole hours and the remaining minutes, padding minutes to two
        // digits: 3,900,000 gives "1:05". Hours are not capped, so 90,000,000 gives "25:00", and
        // seconds are dropped.
        long minutes = (time % (1000 * 60 * 60)) / (1000 * 60);
        long hours = time / (1000 * 60 * 60);
        String minutesStr = Long.toString(minutes);

        return Long.toString(hours) + ":" + (minutesStr.length() == 1 ? "0" + minutesStr : minutesStr);
    }

    //region Export PDF

    /**
     * Request a PDF report from the server
     */
    public Boolean exportPdf(AsyncTask<?, ?, ?> task, ErrorReporter error, int startDay, int startMoth, int startYear, int endDay, int endMonth, int endYear, String type) {
        // The consultant id comes from preferences, and type is appended to the query as given.
        try {
            ApiClient client = new ApiClient(context);
            String urlPart = "/TimeReport/PDFReport/FieldConsultant/{fcId}/FromDate/{fromYear}/{fromMonth}/{fromDay}/ToDate/{toYear}/{toMonth}/{toDay}";

            urlPart = urlPart.replaceAll(Pattern.quote("{fcId}"), Integer.toString(preferences.getFcId()));
            urlPart = urlPart.replaceAll(Pattern.quote("{fromYear}"), Integer.toString(startYear));
            urlPart = urlPart.replaceAll(Pattern.quote("{fromMonth}"), Integer.toString(startMoth));
            urlPart = urlPart.replaceAll(Pattern.quote("{fromDay}"), Integer.toString(startDay));
            urlPart = urlPart.replaceAll(Pattern.quote("{toYear}"), Integer.toString(endYear));
            urlPart = urlPart.replaceAll(Pattern.quote("{toMonth}"), Integer.toString(endMonth));
            urlPart = urlPart.replaceAll(Pattern.quote("{toDay}"), Integer.toString(endDay));
            urlPart += "?type=" + type;

            // The request is posted with no body; the JSON reply must report status "Success",
            // compared ignoring case, or its errorMessage becomes the reporter's message.
            error = client.post(urlPart, null, null, error);

            if (error.hasError())
                return false;

            JSONObject service = new JSONObject(error.label);
            if (!service.getString("status").equalsIgnoreCase("Success")) {
                error.setMessage(service.getString("errorMessage"));
                return false;
            }

            return true;
        } catch (Exception ex) {
            error.setError(ex, "client", -1);
        }

        return false;
    }

    /**
     * Sends the request as a JSON body with the signed-in user's id as supervisorId, the target
     * consultant's fcId, and the date strings passed through unchanged.
     */
    public Boolean requestSupervisorPdf(ErrorReporter error, int fcId, String startDate, String endDate, String type) {
        try {
            ApiClient client = new ApiClient(context);

            JSONObject params = new JSONObject();

            params.put("supervisorId", preferences.getFcId());
            params.put("fcId", fcId);
            params.put("fromDate", startDate);
            params.put("toDate", endDate);
            params.put("type", type);

            error = client.post("/Supervisor/TimeReport/PDFReport", params, null, error);

            if (error.hasError())
                return false;

            JSONObject service = new JSONObject(error.label);
            if (!service.getString("status").equalsIgnoreCase("Success")) {
                error.setMessage(service.getString("errorMessage"));
                return false;
            }

            return true;
        } catch (Exception ex) {
            error.setError(ex, "client", -1);
        }

        return false;
    }
    //endregion

    //region Pdf Download
    private void ensureReportDir() {
        // The directory is set only once and only while storage is writable. Otherwise reportDir
        // stays null and the exists() call in each caller throws; downloadPdf catches that into
        // its reporter.
        if (ImageUtils.isExternalStorageWritable(context) && reportDir == null) {
            reportDir = new File(context.getExternalFilesDir(null).getAbsolutePath());
        }
    }

    public Boolean downloadPdf(String fileName, int startYear, int startMoth, int startDay, int endYear, int endMonth, int endDay, StubAsyncTask task, ErrorReporter
            error) {
        try {
            ensureReportDir();
            if (!reportDir.exists())
                reportDir.mkdirs();

            File finalFile = new File(reportDir, fileName);
            ApiClient client = new ApiClient(context);
            String urlPart = "/TimeReport/DownloadPDFReport/FieldConsultant/{fcId}/FromDate/{fromYear}/{fromMonth}/{fromDay}/ToDate/{toYear}/{toMonth}/{toDay}";

            urlPart = urlPart.replaceAll(Pattern.quote("{fcId}"), Integer.toString(preferences.getFcId()));
            urlPart = urlPart.replaceAll(Pattern.quote("{fromYear}"), Integer.toString(startYear));
            urlPart = urlPart.replaceAll(Pattern.quote("{fromMonth}"), Integer.toString(startMoth));
            urlPart = urlPart.replaceAll(Pattern.quote("{fromDay}"), Integer.toString(startDay));
            urlPart = urlPart.replaceAll(Pattern.quote("{toYear}"), Integer.toString(endYear));
            urlPart = urlPart.replaceAll(Pattern.quote("{toMonth}"), Integer.toString(endMonth));
            urlPart = urlPart.replaceAll(Pattern.quote("{toDay}"), Integer.toString(endDay));
            // The file is downloaded under a "tmp_" name and given the final name only after
            // downloadFile reports no error and hands back a file in error.file.
            String tmpFilename = "tmp_" + fileName;

            error = client.downloadFile(urlPart, reportDir, tmpFilename, null, task, error);

            if (error.hasError())
                return false;

            File tmpFile = error.file;

            if (tmpFile == null) {
                return false;
            }

            // Moves the finished download onto the requested name in the same directory.
            tmpFile.renameTo(finalFile);
            return true;
        } catch (Exception ex) {
            error.setError(ex, "client", -1);
        }

        return false;
    }

    public void openPdf(String fileName) {
        ensureReportDir();
        if (!reportDir.exists())
            reportDir.mkdirs();

        File file = new File(reportDir, fileName);
        Intent target = new Intent();
        target.setAction(android.content.Intent.ACTION_VIEW);
        target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // FileProvider builds a content URI from this authority, which must match a provider
        // declared in the app manifest; the read-permission flag lets the viewer open it.
        Uri contentUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".my.package.name.provider", file);
        target.setDataAndType(contentUri, "application/pdf");

        try {
            // With no app able to view PDFs, a toast is shown instead of letting the exception
            // escape.
            context.startActivity(target);
        } catch (ActivityNotFoundException e) {
            Toast toast = Toast.makeText(context, "You do not have a pdf reader installed", Toast.LENGTH_LONG);
            toast.show();
        }
    }
    //endregion

    // will hold the fetched report days
    public LinkedHashMap<String, TimeReport> days = new LinkedHashMap<String, TimeReport>();
    /**
     * Week number to day strings; read by groupDays, and filled within this class only by
     * fetchReport's non-calendar branch.
     */
    public SparseArray<List<String>> periods = new SparseArray<List<String>>();
    /**
     * Set by groupDays on the first and last report of a week.
     */
    public Boolean first = false, last = false;
}
