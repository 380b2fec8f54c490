/*
 * Registers timesheet routes on a BackendServer, whose handlers read and write one shared JSON
 * object, data, while holding its lock. Reports group a consultant's time tracks that are not
 * deleted by the local day each one starts. report() then splits each day's ACTIVITY time into
 * regular, overtime and double time. reportLines, the PDF writer, the week submission and mail()
 * all build on that result, and mail() only appends to data.outbox. Manual entries, time off and
 * submitted weeks are appended to JSON arrays in data, and each change or time off is also
 * recorded in timeTrackChanges. Access checks compare the session's consultant with the fcId named
 * in the path or body, or with a supervisor's team list.
 */
package com.bridabex.whiteglove.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import static com.bridabex.whiteglove.stub.TimeClockRoutes.failed;
import static com.bridabex.whiteglove.stub.TimeClockRoutes.sessionFc;

/**
 * Stand-in for the app's back end: its timesheet calls, on {@link BackendServer#data}.
 * <ul>
 * <li>The reports read data.timeTracks, which {@link TimeClockRoutes} fills ({timeTrackId, fcId,
 * eventType ACTIVITY|BREAK|LUNCH, start, end (UTC "yyyy-MM-dd'T'HH:mm:ss", end "" while open),
 * timeZone "+HH:MM", activityId, activity, storeNumber, startMileage, endMileage}). Manual entries
 * and time off are kept there too, with manualEntry (and timeOff) true; a deleted one stays as
 * eventType DELETED so every timeTrackId stays taken. Each change is logged in data.timeTrackChanges
 * with its notes and signature.</li>
 * <li>Hours are split per day: regular up to the consultant's overTimeMinutes (480), overtime up to
 * doubleTimeMinutes (720), double time after; only ACTIVITY tracks count. Rounded totals round each
 * entry to the consultant's timeSheetRoundMinutes (15).</li>
 * <li>Submitted weeks go to data.submittedTimesheets; e-mailed logs and reports to data.outbox
 * ({to, subject, body}).</li>
 * <li>Supervisors: data.supervisorTeams ({supervisorFcId: [fcId, ...]}); device locations are read
 * from data.fcLocations (the bodies posted to /SetFCLocationForDevice: fieldConsultantId, latitude,
 * longitude, deviceSerialNumber, timeZone, timeZoneAbbrev, accuracy, locationTime).</li>
 * </ul>
 * Every call needs a session (data.sessions) of the consultant it names, or of that consultant's
 * supervisor.
 */
public class TimesheetRoutes {

    static final String UTC_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String DATES = "/FromDate/{fromYear}/{fromMonth}/{fromDay}/ToDate/{toYear}/{toMonth}/{toDay}";

    static void register(BackendServer s) {
        final JSONObject data = s.data;

        // The time track of a date range, day by day.
        s.route("GET", "/TimeReport/GetFullReport/FieldConsultant/{fcId}" + DATES, r -> {
            synchronized (data) {
                int fcId = Integer.parseInt(r.params.get("fcId"));
                if (!mayRead(data, r, fcId))
                    return unauthorized();
                return BackendServer.Response.json(new JSONObject().put("dates",
                        report(data, fcId, from(r), to(r), "1".equals(r.query.get("rounded")))));
            }
        });

        // A week's report as a PDF file.
        s.route("GET", "/TimeReport/DownloadPDFReport/FieldConsultant/{fcId}" + DATES, r -> {
            synchronized (data) {
                int fcId = Integer.parseInt(r.params.get("fcId"));
                if (!mayRead(data, r, fcId))
                    return unauthorized();
                List<String> lines = reportLines(data, fcId, from(r), to(r), false);
                return new BackendServer.Response(200, pdf(lines), "application/pdf");
            }
        });

        // The consultant's own log, e-mailed to the consultant.
        ownRoute(s, "POST", "/TimeReport/PDFReport/FieldConsultant/{fcId}" + DATES, (r, fc) -> {
            int fcId = fc.getInt("fcId");
            String title = logTitle(r.query.getOrDefault("type", ""));
            if (title == null)
                return BackendServer.Response.json(failed("Invalid report type " + r.query.getOrDefault("type", "")));
            mail(data, fc.getString("email"), title + " for " + name(fc),
                    reportLines(data, fcId, from(r), to(r), false));
            return ok();
        });

        // A supervisor's log of one consultant, or of the whole team (fcId -1).
        s.route("POST", "/Supervisor/TimeReport/PDFReport", r -> {
            JSONObject body = r.json();
            synchronized (data) {
                JSONObject supervisor = caller(data, r, body.optInt("supervisorId"));
                if (supervisor == null)
                    return unauthorized();
                String title = logTitle(body.optString("type"));
                if (title == null)
                    return BackendServer.Response.json(failed("Invalid report type " + body.optString("type")));
                SimpleDateFormat format = new SimpleDateFormat("MMM dd yyyy", Locale.US);
                Calendar from = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                Calendar to = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                from.setTime(format.parse(body.getString("fromDate")));
                to.setTime(format.parse(body.getString("toDate")));
                List<Integer> fcIds = new ArrayList<>();
                int fcId = body.optInt("fcId", -1);
                if (fcId == -1)
                    fcIds.addAll(team(data, supervisor.getInt("fcId")));
                else if (fcId == supervisor.getInt("fcId") || team(data, supervisor.getInt("fcId")).contains(fcId))
                    fcIds.add(fcId);
                else
                    return BackendServer.Response.json(failed("The BC is not in your team"));
                List<String> lines = new ArrayList<>();
                for (int id : fcIds) {
                    lines.add(name(fc(data, id)));
                    lines.addAll(reportLines(data, id, from, to, false));
                }
                mail(data, supervisor.getString("email"), title + " for " + (fcId == -1 ? "Team" : name(fc(data, fcId))), lines);
                return ok();
            }
        });

        // The evaluation signatures of a month, e-mailed.
        s.route("POST", "/Signatures/PDFReport", r -> {
            JSONObject body = r.json();
            synchronized (data) {
                JSONObject caller = sessionFc(data, r);
                if (caller == null)
                    return unauthorized();
                int supervisorId = body.optInt("supervisorId", -1);
                int fcId = body.optInt("fcId", -1);
                List<Integer> fcIds = new ArrayList<>();
                if (supervisorId == -1) {
                    if (fcId != caller.getInt("fcId"))
                        return unauthorized();
                    fcIds.add(fcId);
                } else {
                    if (supervisorId != caller.getInt("fcId"))
                        return unauthorized();
                    if (fcId == -1)
                        fcIds.addAll(team(data, supervisorId));
                    else
                        fcIds.add(fcId);
                }
                String to = body.optString("emailAddresses");
                if (to.trim().isEmpty())
                    return BackendServer.Response.json(failed("No e-mail address to send the log to"));
                List<String> lines = signatureLines(data, fcIds, body.getInt("year"), body.getInt("month"));
                mail(data, to, String.format(Locale.US, "Signature Log %02d/%d", body.getInt("month"), body.getInt("year")), lines);
                return ok();
            }
        });

        // Manual entries: added, changed or deleted time tracks with the signer's signature.
        ownRoute(s, "POST", "/TimeTracks/user/{fcId}", (r, fc) -> {
            Map<String, byte[]> parts = multipart(r);
            int fcId = fc.getInt("fcId");
            byte[] signature = parts.get("file");
            if (!isPng(signature))
                return BackendServer.Response.json(failed("The signature is missing"));
            if (!parts.containsKey("data"))
                return BackendServer.Response.json(failed("No time track was sent"));
            JSONObject change = new JSONObject(new String(parts.get("data"), StandardCharsets.UTF_8));
            String error = applyChange(data, fc, change, false);
            if (error != null)
                return BackendServer.Response.json(failed(error));
            logChange(data, fcId, change, signature);
            return ok();
        });

        // A new time off, for one day or for the weekdays of a range.
        s.route("POST", "/TimeSheet/AddTimeOff", r -> {
            JSONObject body = r.json();
            synchronized (data) {
                JSONObject fc = caller(data, r, body.optInt("userId"));
                if (fc == null)
                    return unauthorized();
                JSONObject type = activity(data, body.optInt("activityId"));
                if (type == null || type.optInt("isTimeOff") != 1)
                    return BackendServer.Response.json(failed("Please select a Time Off type"));
                long start = parseUtc(body.getString("startTime"));
                long end = parseUtc(body.getString("endTime"));
                if (end < start)
                    return BackendServer.Response.json(failed("Start time cannot be after end time"));
                String timeZone = body.optString("timeZone");
                if (body.optString("mode").equals("week")) {
                    // One entry per weekday, each from the start's time of day to the end's.
                    long dayLength = (end - start) % 86400000L;
                    for (long day = start; day <= end; day += 86400000L) {
                        Calendar local = local(day, timeZone);
                        int weekday = local.get(Calendar.DAY_OF_WEEK);
                        if (weekday != Calendar.SATURDAY && weekday != Calendar.SUNDAY)
                            addTimeOff(data, fc, type, day, day + dayLength, timeZone, body.optString("notes"));
                    }
                } else {
                    addTimeOff(data, fc, type, start, end, timeZone, body.optString("notes"));
                }
                logChange(data, fc.getInt("fcId"), new JSONObject().put("changeNotes", body.optString("notes")).put("added", new JSONArray().put(body)), null);
                return ok();
            }
        });

        // A time off changed or deleted.
        ownRoute(s, "POST", "/TimeTracksTimeOff/user/{fcId}", (r, fc) -> {
            JSONObject change = r.json();
            int fcId = fc.getInt("fcId");
            String error = applyChange(data, fc, change, true);
            if (error != null)
                return BackendServer.Response.json(failed(error));
            logChange(data, fcId, change, null);
            return ok();
        });

        // A signed week.
        s.route("POST", "/TimeReport/SubmitTimeSheet", r -> {
            Map<String, byte[]> parts = multipart(r);
            synchronized (data) {
                JSONObject fc = sessionFc(data, r);
                if (fc == null)
                    return unauthorized();
                if (!isPng(parts.get("file")))
                    return BackendServer.Response.json(failed("The signature is missing"));
                JSONObject form = new JSONObject(new String(parts.get("data"), StandardCharsets.UTF_8));
                if (form.optInt("fcId") != fc.getInt("fcId"))
                    return unauthorized();
                Calendar from = date(form.getInt("fromYear"), form.getInt("fromMonth"), form.getInt("fromDay"));
                Calendar to = date(form.getInt("toYear"), form.getInt("toMonth"), form.getInt("toDay"));
                if (to.before(from))
                    return BackendServer.Response.json(failed("End date needs to be after start date"));
                long[] totals = totals(report(data, fc.getInt("fcId"), from, to, false));
                TimeClockRoutes.list(data, "submittedTimesheets").put(new JSONObject()
                        .put("fcId", fc.getInt("fcId"))
                        .put("fromDate", day(from))
                        .put("toDate", day(to))
                        .put("notes", form.optString("notes"))
                        .put("totalReg", hours(totals[0]))
                        .put("totalOt", hours(totals[1]))
                        .put("totalDt", hours(totals[2]))
                        .put("signatureBase64", Base64.getEncoder().encodeToString(parts.get("file"))));
                return ok();
            }
        });

        // A supervisor's team.
        ownRoute(s, "GET", "/Supervisor/FieldConsultants/{fcId}", (r, supervisor) -> {
            int supervisorId = supervisor.getInt("fcId");
            JSONArray result = new JSONArray();
            for (int id : team(data, supervisorId))
                result.put(new JSONObject().put("id", id).put("name", name(fc(data, id))));
            return BackendServer.Response.json(result);
        });

        // What each of a supervisor's team is doing now.
        ownRoute(s, "GET", "/Supervisor/TimeReport/{fcId}", (r, supervisor) -> {
            int supervisorId = supervisor.getInt("fcId");
            JSONArray result = new JSONArray();
            for (int id : team(data, supervisorId))
                result.put(workStatus(data, fc(data, id)));
            return BackendServer.Response.json(new JSONObject().put("status", "Success").put("timeReport", result));
        });

        // Where the team's devices last were.
        ownRoute(s, "GET", "/Supervisor/Locations/{fcId}", (r, supervisor) -> {
            int supervisorId = supervisor.getInt("fcId");
            List<Integer> team = team(data, supervisorId);
            JSONArray locations = new JSONArray();
            JSONArray all = data.optJSONArray("fcLocations") == null ? new JSONArray() : data.getJSONArray("fcLocations");
            for (int i = 0; i < all.length(); i++) {
                JSONObject l = all.getJSONObject(i);
                int fcId = l.optInt("fieldConsultantId");
                if (!team.contains(fcId))
                    continue;
                JSONObject store = currentStore(data, fcId);
                locations.put(new JSONObject()
                        .put("fieldConsultandID", String.valueOf(fcId))
                        .put("serialNumber", l.optString("deviceSerialNumber"))
                        .put("lat", String.valueOf(l.optDouble("latitude")))
                        .put("lng", String.valueOf(l.optDouble("longitude")))
                        .put("sLat", store == null ? 0 : store.optDouble("latitude", 0))
                        .put("sLong", store == null ? 0 : store.optDouble("longitude", 0))
                        .put("lastUpdate", l.optString("locationTime"))
                        .put("timeZoneOffset", l.optString("timeZone"))
                        .put("timeZoneAbbreviation", l.optString("timeZoneAbbrev"))
                        .put("accuracy", String.valueOf(l.optDouble("accuracy", 0)))
                        .put("deviceVersion", l.optString("deviceVersion", "")));
            }
            return BackendServer.Response.json(new JSONArray().put(locations));
        });
    }

    // ------------------------------------------------------------------ reports

    /** The days of [from, to] with time tracks, each with its entries and totals. */
    static JSONArray report(JSONObject data, int fcId, Calendar from, Calendar to, boolean rounded) throws JSONException, ParseException {
        JSONObject fc = fc(data, fcId);
        JSONObject settings = fc == null || fc.optJSONObject("settings") == null ? new JSONObject() : fc.getJSONObject("settings");
        long otAfter = settings.optLong("overTimeMinutes", 480) * 60000L;
        long dtAfter = settings.optLong("doubleTimeMinutes", 720) * 60000L;
        long roundTo = settings.optLong("timeSheetRoundMinutes", 15) * 60000L;
        String first = day(from);
        String last = day(to);

        // Tracks by local day, in start order.
        TreeMap<String, List<JSONObject>> byDay = new TreeMap<>();
        List<JSONObject> tracks = tracks(data, fcId);
        tracks.sort(Comparator.comparing(t -> t.optString("start")));
        for (JSONObject track : tracks) {
            String day = day(local(parseUtc(track.getString("start")), track.optString("timeZone")));
            if (day.compareTo(first) >= 0 && day.compareTo(last) <= 0)
                byDay.computeIfAbsent(day, k -> new ArrayList<>()).add(track);
        }

        JSONArray dates = new JSONArray();
        long now = System.currentTimeMillis();
        SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm", Locale.US);
        hhmm.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (Map.Entry<String, List<JSONObject>> day : byDay.entrySet()) {
            long worked = 0, reg = 0, ot = 0, dt = 0;
            JSONArray activities = new JSONArray();
            for (JSONObject track : day.getValue()) {
                int offset = offsetMinutes(track.optString("timeZone"));
                long start = parseUtc(track.getString("start"));
                boolean open = track.optString("end").isEmpty();
                long end = open ? now : parseUtc(track.getString("end"));
                long length = Math.max(0, end - start);
                if (rounded)
                    length = Math.round(length / (double) roundTo) * roundTo;
                long r = 0, o = 0, d = 0;
                if (track.getString("eventType").equals("ACTIVITY")) {
                    r = Math.max(0, Math.min(worked + length, otAfter) - worked);
                    o = Math.max(0, Math.min(worked + length, dtAfter) - Math.max(worked, otAfter));
                    d = Math.max(0, worked + length - Math.max(worked, dtAfter));
                    worked += length;
                }
                reg += r;
                ot += o;
                dt += d;
                activities.put(new JSONObject()
                        .put("start", hhmm.format(new Date(start + offset * 60000L)))
                        .put("end", open ? "" : hhmm.format(new Date(end + offset * 60000L)))
                        .put("activity", activityName(data, track))
                        .put("storeNumber", track.optString("storeNumber"))
                        .put("activityId", track.optInt("activityId", -1))
                        .put("timeTrackId", track.getLong("timeTrackId"))
                        .put("originalStart", track.getString("start"))
                        .put("originalEnd", track.optString("end"))
                        .put("reg", r == 0 ? "" : hours(r))
                        .put("ot", o == 0 ? "" : hours(o))
                        .put("dt", d == 0 ? "" : hours(d))
                        .put("manualEntry", track.optBoolean("manualEntry"))
                        .put("timeZoneOffset", offset)
                        .put("startMileage", mileage(track.optDouble("startMileage", -1)))
                        .put("endMileage", mileage(track.optDouble("endMileage", -1))));
            }
            dates.put(new JSONObject()
                    .put("date", day.getKey())
                    .put("totalReg", hours(reg))
                    .put("totalOt", hours(ot))
                    .put("totalDt", hours(dt))
                    .put("activities", activities));
        }
        return dates;
    }

    /** The report as lines of text, a day a line plus one line per entry and the totals. */
    static List<String> reportLines(JSONObject data, int fcId, Calendar from, Calendar to, boolean rounded) throws JSONException, ParseException {
        JSONArray dates = report(data, fcId, from, to, rounded);
        List<String> lines = new ArrayList<>();
        lines.add("Time report " + day(from) + " to " + day(to));
        for (int i = 0; i < dates.length(); i++) {
            JSONObject date = dates.getJSONObject(i);
            lines.add(date.getString("date") + "  REG " + date.getString("totalReg") + "  OT " + date.getString("totalOt") + "  DT " + date.getString("totalDt"));
            JSONArray activities = date.getJSONArray("activities");
            for (int j = 0; j < activities.length(); j++) {
                JSONObject a = activities.getJSONObject(j);
                lines.add("   " + a.getString("start") + "-" + a.getString("end") + " " + a.getString("activity")
                        + (a.getString("storeNumber").isEmpty() ? "" : " #" + a.getString("storeNumber"))
                        + (a.getBoolean("manualEntry") ? " (manual)" : ""));
            }
        }
        long[] totals = totals(dates);
        lines.add("Total  REG " + hours(totals[0]) + "  OT " + hours(totals[1]) + "  DT " + hours(totals[2]));
        return lines;
    }

    static long[] totals(JSONArray dates) throws JSONException {
        long[] totals = new long[3];
        for (int i = 0; i < dates.length(); i++) {
            JSONObject date = dates.getJSONObject(i);
            totals[0] += parseHours(date.getString("totalReg"));
            totals[1] += parseHours(date.getString("totalOt"));
            totals[2] += parseHours(date.getString("totalDt"));
        }
        return totals;
    }

    /** The signatures taken in the stores of these consultants during the month. */
    static List<String> signatureLines(JSONObject data, List<Integer> fcIds, int year, int month) throws JSONException {
        List<String> lines = new ArrayList<>();
        JSONArray signatures = data.optJSONArray("signatures") == null ? new JSONArray() : data.getJSONArray("signatures");
        String isoMonth = String.format(Locale.US, "%04d-%02d", year, month);
        for (int i = 0; i < signatures.length(); i++) {
            JSONObject signature = signatures.getJSONObject(i);
            String storeNumber = field(signature, "storeNumber");
            String date = field(signature, "date");
            JSONObject store = store(data, storeNumber);
            boolean inMonth = date.startsWith(isoMonth)
                    || (date.startsWith(String.format(Locale.US, "%02d/", month)) && date.contains("/" + year));
            if (store != null && fcIds.contains(store.optInt("fcId")) && inMonth)
                lines.add(date + " #" + storeNumber + " " + field(signature, "firstName") + " " + field(signature, "lastName") + " " + field(signature, "title"));
        }
        lines.add(0, "Signature log " + isoMonth + ": " + lines.size() + " signature(s)");
        return lines;
    }

    // ------------------------------------------------------------------ changes

    /**
     * Applies {changed:[{oldTimeTrack,newTimeTrack}]}, {added:[tt]} or {deleted:[tt]} to the
     * consultant's time tracks; returns the error, or null.
     */
    static String applyChange(JSONObject data, JSONObject fc, JSONObject change, boolean timeOff) throws JSONException, ParseException {
        int fcId = fc.getInt("fcId");
        if (change.optString("changeNotes").trim().isEmpty())
            return "Please enter notes for this change";
        JSONArray tracks = TimeClockRoutes.list(data, "timeTracks");
        if (change.has("added")) {
            JSONArray added = change.getJSONArray("added");
            for (int i = 0; i < added.length(); i++) {
                JSONObject tt = added.getJSONObject(i);
                String error = check(tt);
                if (error != null)
                    return error;
                JSONObject track = new JSONObject().put("timeTrackId", tracks.length() + 1).put("fcId", fcId);
                tracks.put(fill(data, track, tt, timeOff));
            }
        }
        if (change.has("changed")) {
            JSONArray changed = change.getJSONArray("changed");
            for (int i = 0; i < changed.length(); i++) {
                JSONObject pair = changed.getJSONObject(i);
                JSONObject track = track(data, fcId, pair.getJSONObject("oldTimeTrack").getLong("timeTrackId"));
                if (track == null)
                    return "Time track not found";
                String error = check(pair.getJSONObject("newTimeTrack"));
                if (error != null)
                    return error;
                fill(data, track, pair.getJSONObject("newTimeTrack"), timeOff || track.optBoolean("timeOff"));
            }
        }
        if (change.has("deleted")) {
            JSONArray deleted = change.getJSONArray("deleted");
            for (int i = 0; i < deleted.length(); i++) {
                JSONObject track = track(data, fcId, deleted.getJSONObject(i).getLong("timeTrackId"));
                if (track == null)
                    return "Time track not found";
                track.put("deletedEventType", track.getString("eventType")).put("eventType", "DELETED");
            }
        }
        return null;
    }

    private static String check(JSONObject tt) throws JSONException, ParseException {
        if (parseUtc(tt.getString("endTime")) < parseUtc(tt.getString("startTime")))
            return "Start time cannot be after end time";
        return null;
    }

    /** Writes a time track the app sent into the stored one. */
    private static JSONObject fill(JSONObject data, JSONObject track, JSONObject tt, boolean timeOff) throws JSONException {
        int code = tt.optInt("eventCode", 1);
        String eventType = code == 2 ? "LUNCH" : code == 3 ? "BREAK" : "ACTIVITY";
        JSONObject activity = activity(data, tt.optInt("activityId", -1));
        track.put("eventType", eventType)
                .put("start", tt.getString("startTime"))
                .put("end", tt.getString("endTime"))
                .put("timeZone", tt.optString("timeZone"))
                .put("activityId", tt.optInt("activityId", -1))
                .put("activity", activity != null ? activity.getString("name") : code == 2 ? "Lunch" : code == 3 ? "Break" : "")
                .put("storeNumber", tt.optString("storeNumber"))
                .put("startMileage", tt.optDouble("startMileage", -1))
                .put("endMileage", tt.optDouble("endMileage", -1))
                .put("manualEntry", true);
        if (timeOff)
            track.put("timeOff", true);
        return track;
    }

    private static void addTimeOff(JSONObject data, JSONObject fc, JSONObject type, long start, long end, String timeZone, String notes) throws JSONException {
        JSONArray tracks = TimeClockRoutes.list(data, "timeTracks");
        tracks.put(new JSONObject()
                .put("timeTrackId", tracks.length() + 1)
                .put("fcId", fc.getInt("fcId"))
                .put("eventType", "ACTIVITY")
                .put("start", utc(start))
                .put("end", utc(end))
                .put("timeZone", timeZone)
                .put("activityId", type.getInt("id"))
                .put("activity", type.getString("name"))
                .put("storeNumber", "")
                .put("notes", notes)
                .put("manualEntry", true)
                .put("timeOff", true));
    }

    private static void logChange(JSONObject data, int fcId, JSONObject change, byte[] signature) throws JSONException {
        JSONObject entry = new JSONObject().put("fcId", fcId).put("change", change);
        if (signature != null)
            entry.put("signatureBase64", Base64.getEncoder().encodeToString(signature));
        TimeClockRoutes.list(data, "timeTrackChanges").put(entry);
    }

    // ------------------------------------------------------------------ who's working

    static JSONObject workStatus(JSONObject data, JSONObject fc) throws JSONException, ParseException {
        int fcId = fc.getInt("fcId");
        JSONObject latest = null, open = null;
        long today = startOfToday();
        long workedToday = 0;
        long now = System.currentTimeMillis();
        for (JSONObject track : tracks(data, fcId)) {
            if (latest == null || track.getString("start").compareTo(latest.getString("start")) > 0)
                latest = track;
            if (track.optString("end").isEmpty() && (open == null || !track.getString("eventType").equals("ACTIVITY")))
                open = track;
            long start = parseUtc(track.getString("start"));
            long end = track.optString("end").isEmpty() ? now : parseUtc(track.getString("end"));
            if (track.getString("eventType").equals("ACTIVITY") && end > today)
                workedToday += end - Math.max(start, today);
        }
        JSONObject shown = open != null ? open : latest;
        // An open break or lunch shows the activity it interrupts.
        JSONObject activityTrack = shown;
        if (open != null && !open.getString("eventType").equals("ACTIVITY"))
            for (JSONObject track : tracks(data, fcId))
                if (track.getString("eventType").equals("ACTIVITY") && track.optString("end").isEmpty())
                    activityTrack = track;
        JSONObject store = activityTrack == null ? null : store(data, activityTrack.optString("storeNumber"));
        JSONObject activity = activityTrack == null ? null : activity(data, activityTrack.optInt("activityId", -1));
        JSONObject status = new JSONObject()
                .put("fcId", fcId)
                .put("fcName", name(fc))
                .put("hasActivity", shown != null)
                .put("isLoggedIn", open != null)
                .put("startTime", shown == null ? "" : localTime(shown.getString("start"), shown.optString("timeZone")))
                .put("endTime", shown == null || shown.optString("end").isEmpty() ? "" : localTime(shown.getString("end"), shown.optString("timeZone")))
                .put("activityName", activityTrack == null ? "" : activityName(data, activityTrack))
                .put("storeNumber", activityTrack == null ? "" : activityTrack.optString("storeNumber"))
                .put("city", store == null ? "" : store.optString("city"))
                .put("isLunch", open != null && open.getString("eventType").equals("LUNCH"))
                .put("isBreak", open != null && open.getString("eventType").equals("BREAK"))
                .put("hoursWorked", hours(workedToday))
                .put("isEval", activity != null && activity.optInt("eval") == 1)
                .put("storeRequired", activity != null && activity.optInt("storeRequired") == 1);
        JSONObject location = lastLocation(data, fcId);
        if (store != null && location != null)
            status.put("distanceFromStore", miles(location.optDouble("latitude"), location.optDouble("longitude"),
                    store.optDouble("latitude"), store.optDouble("longitude")));
        return status;
    }

    private static JSONObject currentStore(JSONObject data, int fcId) throws JSONException {
        JSONObject current = null;
        for (JSONObject track : tracks(data, fcId))
            if (track.getString("eventType").equals("ACTIVITY") && (current == null || track.getString("start").compareTo(current.getString("start")) > 0))
                current = track;
        return current == null ? null : store(data, current.optString("storeNumber"));
    }

    private static JSONObject lastLocation(JSONObject data, int fcId) throws JSONException {
        JSONArray all = data.optJSONArray("fcLocations");
        JSONObject last = null;
        for (int i = 0; all != null && i < all.length(); i++)
            if (all.getJSONObject(i).optInt("fieldConsultantId") == fcId)
                last = all.getJSONObject(i);
        return last;
    }

    private static double miles(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ------------------------------------------------------------------ data

    /** The consultant's time tracks that still stand (not deleted). */
    static List<JSONObject> tracks(JSONObject data, int fcId) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        JSONArray tracks = TimeClockRoutes.list(data, "timeTracks");
        for (int i = 0; i < tracks.length(); i++) {
            JSONObject track = tracks.getJSONObject(i);
            String type = track.optString("eventType");
            if (track.optInt("fcId") == fcId && (type.equals("ACTIVITY") || type.equals("LUNCH") || type.equals("BREAK")))
                result.add(track);
        }
        return result;
    }

    private static JSONObject track(JSONObject data, int fcId, long timeTrackId) throws JSONException {
        for (JSONObject track : tracks(data, fcId))
            if (track.getLong("timeTrackId") == timeTrackId)
                return track;
        return null;
    }

    private static String activityName(JSONObject data, JSONObject track) throws JSONException {
        if (!track.optString("activity").isEmpty())
            return track.getString("activity");
        if (track.getString("eventType").equals("LUNCH"))
            return "Lunch";
        if (track.getString("eventType").equals("BREAK"))
            return "Break";
        JSONObject activity = activity(data, track.optInt("activityId", -1));
        return activity == null ? "" : activity.getString("name");
    }

    /** An activity of any role's list by id, or null. */
    static JSONObject activity(JSONObject data, int id) throws JSONException {
        JSONObject byRole = data.optJSONObject("timeTrackActivities");
        if (byRole == null)
            return null;
        for (java.util.Iterator<String> roles = byRole.keys(); roles.hasNext(); ) {
            JSONArray activities = byRole.getJSONArray(roles.next());
            for (int i = 0; i < activities.length(); i++)
                if (activities.getJSONObject(i).getInt("id") == id)
                    return activities.getJSONObject(i);
        }
        return null;
    }

    static JSONObject fc(JSONObject data, int fcId) throws JSONException {
        JSONArray fcs = data.getJSONArray("fieldConsultants");
        for (int i = 0; i < fcs.length(); i++)
            if (fcs.getJSONObject(i).getInt("fcId") == fcId)
                return fcs.getJSONObject(i);
        return null;
    }

    private static JSONObject store(JSONObject data, String number) throws JSONException {
        JSONArray stores = data.optJSONArray("stores");
        for (int i = 0; stores != null && number != null && i < stores.length(); i++)
            if (stores.getJSONObject(i).optString("Number").equalsIgnoreCase(number.trim()))
                return stores.getJSONObject(i);
        return null;
    }

    static List<Integer> team(JSONObject data, int supervisorId) throws JSONException {
        List<Integer> team = new ArrayList<>();
        JSONObject teams = data.optJSONObject("supervisorTeams");
        JSONArray ids = teams == null ? null : teams.optJSONArray(String.valueOf(supervisorId));
        for (int i = 0; ids != null && i < ids.length(); i++)
            team.add(ids.getInt(i));
        return team;
    }

    private static String name(JSONObject fc) throws JSONException {
        return fc == null ? "" : (fc.optString("firstName") + " " + fc.optString("lastName")).trim();
    }

    /** A signature's field, whatever case the server's headers gave its name. */
    private static String field(JSONObject signature, String name) {
        for (java.util.Iterator<String> keys = signature.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (key.equalsIgnoreCase(name))
                return signature.optString(key);
        }
        return "";
    }

    private static void mail(JSONObject data, String to, String subject, List<String> lines) throws JSONException {
        TimeClockRoutes.list(data, "outbox").put(new JSONObject()
                .put("to", to)
                .put("subject", subject)
                .put("body", String.join("\n", lines)));
    }

    /** The log's title, or null for a type that is none of daily, weekly, period. */
    private static String logTitle(String type) {
        return type.equals("daily") ? "Daily Time Sheet Log" : type.equals("weekly") ? "Weekly Time Sheet Log"
                : type.equals("period") ? "Period Time Sheet Log" : null;
    }

    // ------------------------------------------------------------------ requests and answers

    interface FcHandler {
        BackendServer.Response handle(BackendServer.Request request, JSONObject fc) throws Exception;
    }

    /** A route for the consultant the path's {fcId} names, under data's lock; others are refused. */
    private static void ownRoute(BackendServer s, String method, String pattern, FcHandler handler) {
        s.route(method, pattern, r -> {
            synchronized (s.data) {
                JSONObject fc = caller(s.data, r, Integer.parseInt(r.params.get("fcId")));
                return fc == null ? unauthorized() : handler.handle(r, fc);
            }
        });
    }

    /** The session's consultant when it is the one the call names, else null. */
    private static JSONObject caller(JSONObject data, BackendServer.Request request, int fcId) throws JSONException {
        JSONObject fc = sessionFc(data, request);
        return fc != null && fc.getInt("fcId") == fcId ? fc : null;
    }

    /** The consultant's own session, or a session of the consultant's supervisor. */
    private static boolean mayRead(JSONObject data, BackendServer.Request request, int fcId) throws JSONException {
        JSONObject caller = sessionFc(data, request);
        return caller != null && (caller.getInt("fcId") == fcId || team(data, caller.getInt("fcId")).contains(fcId));
    }

    /** The parts of a multipart/form-data body by name. */
    static Map<String, byte[]> multipart(BackendServer.Request request) {
        Map<String, byte[]> parts = new HashMap<>();
        String type = request.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0)
            return parts;
        String boundary = type.substring(at + 9).split(";")[0].replace("\"", "").trim();
        byte[] body = request.body;
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headerStart = start + delimiter.length + 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            int next = indexOf(body, delimiter, headerStart);
            if (headerEnd < 0 || next < 0)
                break;
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.ISO_8859_1);
            int nameAt = headers.indexOf("name=\"");
            if (nameAt >= 0) {
                String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                content.write(body, headerEnd + 4, Math.max(0, next - 2 - (headerEnd + 4)));
                parts.put(name, content.toByteArray());
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++)
                if (data[i + j] != pattern[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    private static boolean isPng(byte[] file) {
        return file != null && file.length > 8 && (file[0] & 0xff) == 0x89 && file[1] == 'P' && file[2] == 'N' && file[3] == 'G';
    }

    private static Calendar from(BackendServer.Request r) {
        return date(Integer.parseInt(r.params.get("fromYear")), Integer.parseInt(r.params.get("fromMonth")), Integer.parseInt(r.params.get("fromDay")));
    }

    private static Calendar to(BackendServer.Request r) {
        return date(Integer.parseInt(r.params.get("toYear")), Integer.parseInt(r.params.get("toMonth")), Integer.parseInt(r.params.get("toDay")));
    }

    private static BackendServer.Response ok() throws JSONException {
        return BackendServer.Response.json(new JSONObject().put("status", "Success").put("errorMessage", ""));
    }

    private static BackendServer.Response unauthorized() {
        return BackendServer.Response.status(401, "Credentials changed on server");
    }

    // ------------------------------------------------------------------ times

    static Calendar date(int year, int month, int day) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(year, month - 1, day);
        return c;
    }

    static String day(Calendar c) {
        return String.format(Locale.US, "%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    /** The wall-clock fields of a UTC instant in a "+HH:MM" zone. */
    static Calendar local(long utcMillis, String timeZone) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(utcMillis + offsetMinutes(timeZone) * 60000L);
        return c;
    }

    /** The local time with its offset, "yyyy-MM-dd'T'HH:mm:ss+HHMM". */
    private static String localTime(String utc, String timeZone) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(UTC_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        int offset = offsetMinutes(timeZone);
        return format.format(new Date(parseUtc(utc) + offset * 60000L))
                + String.format(Locale.US, "%s%02d%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60);
    }

    static int offsetMinutes(String timeZone) {
        if (timeZone == null || !timeZone.matches("[+-]?\\d{1,2}:\\d{2}"))
            return 0;
        int sign = timeZone.startsWith("-") ? -1 : 1;
        String[] parts = timeZone.replace("+", "").replace("-", "").split(":");
        return sign * (Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]));
    }

    static long parseUtc(String time) throws ParseException {
        return TimeClockRoutes.parseUtc(time);
    }

    static String utc(long millis) {
        SimpleDateFormat format = new SimpleDateFormat(UTC_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private static long startOfToday() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** "H:MM", as the app reads durations. */
    static String hours(long ms) {
        long minutes = ms / 60000L;
        return String.format(Locale.US, "%d:%02d", minutes / 60, minutes % 60);
    }

    private static long parseHours(String value) {
        if (!value.contains(":"))
            return 0;
        String[] parts = value.split(":");
        return (Long.parseLong(parts[0]) * 60 + Long.parseLong(parts[1])) * 60000L;
    }

    /** No reading (a negative mileage) is sent as 0. */
    private static double mileage(double value) {
        return value < 0 || Double.isNaN(value) ? 0 : value;
    }

    // ------------------------------------------------------------------ PDF

    /** A one-page PDF with the lines in Helvetica. */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 10 Tf 14 TL 40 760 Td\n");
        for (String line : lines.subList(0, Math.min(lines.size(), 52)))
            text.append('(').append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
        text.append("ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets)
            pdf.append(String.format(Locale.US, "%010d 00000 n \n", offset));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
