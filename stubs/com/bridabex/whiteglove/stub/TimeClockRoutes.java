/*
 * Each handler takes the data lock and finds the caller through the SessionToken header; every
 * route but the time status answers 401 when that consultant is not the path's fcId. A START
 * appends a track whose id is the array length plus one and whose end is empty. An END takes the
 * named track, or with timeTrackId -1 the consultant's last open track of that type, and fills its
 * end fields; a track that is already closed is answered as success and left unchanged. The forced
 * log-out window is parsed with its numeric offset and the posted time as UTC, so both compare as
 * instants. timeStatus buckets ACTIVITY tracks that started this week by their start day, counting
 * an open track up to now, and splits each day at the overtime and double-time limits, so a 13 h
 * day with the defaults gives 8 h regular, 4 h overtime and 1 h double time. Regular time past 40
 * h in the week then moves into weekly overtime, and the week and day bounds use the JVM's default
 * zone.
 */
package com.bridabex.whiteglove.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stand-in for the app's back end: its time clock calls, on {@link BackendServer#data}.
 * <ul>
 * <li>data.timeTracks: the recorded time tracks, one per ACTIVITY, BREAK or LUNCH, as
 * {timeTrackId, fcId, eventType, start, end (UTC "yyyy-MM-dd'T'HH:mm:ss", end "" while open),
 * timeZone, storeNumber, activityId, activity, notes, startMileage, endMileage, activityEndNotes,
 * evalCriterias, missedSignatureNotes, role}. A START opens one, an END closes the one it names.</li>
 * <li>data.timeTrackActivities: the activities each role may choose ({role: [{id, name, eval,
 * storeRequired, isTimeOff}]}).</li>
 * <li>A field consultant with forceLogoutFrom/forceLogoutTo ("yyyy-MM-dd'T'HH:mm:ssZ") is not
 * allowed to work inside that window.</li>
 * <li>data.notifications: the mails and SMS sent to the district manager.</li>
 * <li>data.veriFoneStores: per fcId, the stores with a message to show before an evaluation.</li>
 * </ul>
 * Every call needs a session (data.sessions) of the field consultant it names.
 */
public class TimeClockRoutes {

    static final String UTC_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    static final String LOGOUT_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    static void register(BackendServer s) {
        final JSONObject data = s.data;

        s.route("POST", "/TimeTrack2/{fcId}/Event/{eventType}/Qualifier/{qualifier}", request -> {
            JSONObject body = request.json();
            synchronized (data) {
                JSONObject fc = sessionFc(data, request);
                if (fc == null || fc.getInt("fcId") != Integer.parseInt(request.params.get("fcId")))
                    return BackendServer.Response.status(401, "Credentials changed on server");
                String eventType = request.params.get("eventType").toUpperCase(Locale.US);
                String qualifier = request.params.get("qualifier").toUpperCase(Locale.US);
                if (!eventType.equals("ACTIVITY") && !eventType.equals("BREAK") && !eventType.equals("LUNCH"))
                    return BackendServer.Response.json(failed("Unknown event " + eventType));

                String time = body.optString(qualifier.equals("START") ? "start" : "end");
                if (!allowedToWork(fc, time))
                    return BackendServer.Response.json(failed("User is not allowed to work")
                            .put("forceLogoutFrom", fc.getString("forceLogoutFrom"))
                            .put("forceLogoutTo", fc.getString("forceLogoutTo")));

                JSONArray tracks = list(data, "timeTracks");
                if (qualifier.equals("START")) {
                    long id = tracks.length() + 1;
                    JSONObject track = new JSONObject()
                            .put("timeTrackId", id)
                            .put("fcId", fc.getInt("fcId"))
                            .put("eventType", eventType)
                            .put("start", time)
                            .put("end", "")
                            .put("timeZone", request.query.getOrDefault("timeZone", ""))
                            .put("storeNumber", request.query.getOrDefault("storeNumber", ""))
                            .put("activityId", body.optInt("activityId", -1))
                            .put("activity", body.optString("activity"))
                            .put("notes", body.optString("notes"))
                            .put("startMileage", body.optDouble("startMileage", -1))
                            .put("role", body.optString("role"));
                    tracks.put(track);
                    return BackendServer.Response.json(new JSONObject().put("status", "Success").put("timeTrackId", id));
                } else if (qualifier.equals("END")) {
                    JSONObject track = openTrack(tracks, fc.getInt("fcId"), eventType,
                            Long.parseLong(request.query.getOrDefault("timeTrackId", "-1")));
                    if (track == null)
                        return BackendServer.Response.json(failed("No open " + eventType + " time track to end"));
                    // Ending a track that is already closed changes nothing.
                    if (!track.getString("end").isEmpty())
                        return BackendServer.Response.json(new JSONObject().put("status", "Success").put("timeTrackId", track.getLong("timeTrackId")));
                    track.put("end", time)
                            .put("endMileage", body.optDouble("endMileage", -1))
                            .put("activityEndNotes", body.optString("activityEndNotes"))
                            .put("evalCriterias", body.optJSONArray("evalCriterias") == null ? new JSONArray() : body.getJSONArray("evalCriterias"))
                            .put("missedSignatureNotes", body.optString("missedSignatureNotes"));
                    return BackendServer.Response.json(new JSONObject().put("status", "Success").put("timeTrackId", track.getLong("timeTrackId")));
                }
                return BackendServer.Response.json(failed("Unknown qualifier " + qualifier));
            }
        });

        s.route("GET", "/GetAvailableTimeTrackActivities/{fcId}", request -> {
            synchronized (data) {
                JSONObject fc = sessionFc(data, request);
                if (fc == null || fc.getInt("fcId") != Integer.parseInt(request.params.get("fcId")))
                    return BackendServer.Response.status(401, "Credentials changed on server");
                String role = request.header("Role") != null ? request.header("Role") : fc.optString("role");
                JSONObject byRole = data.optJSONObject("timeTrackActivities");
                JSONArray activities = (byRole == null || !byRole.has(role)) ? new JSONArray() : byRole.getJSONArray(role);
                return BackendServer.Response.json(new JSONObject().put("status", "Success").put("activities", activities));
            }
        });

        s.route("GET", "/FieldConsultant/CurrentTimeStatus/{fcId}", request -> {
            synchronized (data) {
                JSONObject fc = sessionFc(data, request);
                if (fc == null)
                    return BackendServer.Response.status(401, "Credentials changed on server");
                return BackendServer.Response.json(timeStatus(data, fc, Integer.parseInt(request.params.get("fcId")),
                        "1".equals(request.query.get("rounded"))));
            }
        });

        s.route("POST", "/WhiteGlove/SendNotificationByMail", request -> notify(data, request, "mail", "toAdresses"));
        s.route("POST", "/WhiteGlove/SendNotificationBySMS", request -> notify(data, request, "sms", "toNumbers"));

        s.route("GET", "/VeriFone/GetStores/{fcId}", request -> {
            synchronized (data) {
                JSONObject fc = sessionFc(data, request);
                if (fc == null || fc.getInt("fcId") != Integer.parseInt(request.params.get("fcId")))
                    return BackendServer.Response.status(401, "Credentials changed on server");
                JSONObject byFc = data.optJSONObject("veriFoneStores");
                JSONObject stores = byFc == null ? null : byFc.optJSONObject(request.params.get("fcId"));
                if (stores == null)
                    stores = new JSONObject().put("message", "").put("stores", new JSONArray());
                return BackendServer.Response.json(stores);
            }
        });
    }

    private static BackendServer.Response notify(JSONObject data, BackendServer.Request request, String channel, String toKey) throws Exception {
        JSONObject body = request.json();
        synchronized (data) {
            JSONObject fc = sessionFc(data, request);
            if (fc == null || fc.getInt("fcId") != body.optInt("fcId"))
                return BackendServer.Response.status(401, "Credentials changed on server");
            if (body.optString(toKey).trim().isEmpty())
                return BackendServer.Response.json(failed("No recipient"));
            list(data, "notifications").put(new JSONObject()
                    .put("channel", channel)
                    .put("fcId", fc.getInt("fcId"))
                    .put("to", body.getString(toKey))
                    .put("type", body.optString("type"))
                    .put("subject", body.optString("type") + " reached by " + fc.optString("firstName") + " " + fc.optString("lastName")));
            return BackendServer.Response.json(new JSONObject().put("status", "Success"));
        }
    }

    /**
     * Regular, overtime and double time worked today and this week (ms), from the closed and open
     * ACTIVITY time tracks: overtime past the day's overtime minutes (default 8 h), double time past
     * its double-time minutes (default 12 h), weekly overtime past 40 h of regular time. Rounded
     * totals go to the nearest quarter hour.
     */
    static JSONObject timeStatus(JSONObject data, JSONObject fc, int fcId, boolean rounded) throws JSONException, ParseException {
        JSONObject settings = fc.optJSONObject("settings") == null ? new JSONObject() : fc.getJSONObject("settings");
        long otAfter = settings.optLong("overTimeMinutes", 480) * 60000L;
        long dtAfter = settings.optLong("doubleTimeMinutes", 720) * 60000L;
        long weekOtAfter = 40 * 3600000L;

        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        Calendar week = (Calendar) today.clone();
        week.set(Calendar.DAY_OF_WEEK, week.getFirstDayOfWeek());

        // Worked ms per day of this week, by day offset from the week's start.
        long[] days = new long[7];
        JSONArray tracks = list(data, "timeTracks");
        long now = System.currentTimeMillis();
        for (int i = 0; i < tracks.length(); i++) {
            JSONObject track = tracks.getJSONObject(i);
            if (track.getInt("fcId") != fcId || !track.getString("eventType").equals("ACTIVITY"))
                continue;
            long start = parseUtc(track.getString("start"));
            long end = track.getString("end").isEmpty() ? now : parseUtc(track.getString("end"));
            if (start < week.getTimeInMillis())
                continue;
            int day = (int) ((start - week.getTimeInMillis()) / 86400000L);
            if (day < 7)
                days[day] += Math.max(0, end - start);
        }

        int todayIndex = (int) ((today.getTimeInMillis() - week.getTimeInMillis()) / 86400000L);
        long rtWeek = 0, otWeek = 0, dtWeek = 0;
        long rtDay = 0, otDay = 0, dtDay = 0;
        for (int d = 0; d < 7; d++) {
            long rt = Math.min(days[d], otAfter);
            long ot = Math.max(0, Math.min(days[d], dtAfter) - otAfter);
            long dt = Math.max(0, days[d] - dtAfter);
            if (d == todayIndex) {
                rtDay = rt;
                otDay = ot;
                dtDay = dt;
            }
            rtWeek += rt;
            otWeek += ot;
            dtWeek += dt;
        }
        if (rtWeek > weekOtAfter) {
            otWeek += rtWeek - weekOtAfter;
            rtWeek = weekOtAfter;
        }
        JSONObject status = new JSONObject();
        status.put("RTDay", round(rtDay, rounded)).put("OTDay", round(otDay, rounded)).put("DTDay", round(dtDay, rounded));
        status.put("RTWeek", round(rtWeek, rounded)).put("OTWeek", round(otWeek, rounded)).put("DTWeek", round(dtWeek, rounded));
        return status;
    }

    private static long round(long ms, boolean rounded) {
        long quarter = 15 * 60000L;
        return rounded ? Math.round(ms / (double) quarter) * quarter : ms;
    }

    static long parseUtc(String time) throws ParseException {
        SimpleDateFormat utc = new SimpleDateFormat(UTC_FORMAT, Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        return utc.parse(time).getTime();
    }

    /** Outside the consultant's forced log-out window (or when there is none, or no time was sent). */
    private static boolean allowedToWork(JSONObject fc, String time) throws ParseException {
        if (!fc.has("forceLogoutFrom") || !fc.has("forceLogoutTo") || time.isEmpty())
            return true;
        SimpleDateFormat format = new SimpleDateFormat(LOGOUT_FORMAT, Locale.US);
        Date from = format.parse(fc.optString("forceLogoutFrom"));
        Date to = format.parse(fc.optString("forceLogoutTo"));
        long at = parseUtc(time);
        return at < from.getTime() || at > to.getTime();
    }

    /**
     * The consultant's track of this kind that the END names, or with no id (-1) the latest open
     * one of that kind.
     */
    private static JSONObject openTrack(JSONArray tracks, int fcId, String eventType, long timeTrackId) throws JSONException {
        JSONObject latest = null;
        for (int i = 0; i < tracks.length(); i++) {
            JSONObject track = tracks.getJSONObject(i);
            if (track.getInt("fcId") != fcId || !track.getString("eventType").equals(eventType))
                continue;
            if (track.getLong("timeTrackId") == timeTrackId)
                return track;
            if (track.getString("end").isEmpty())
                latest = track;
        }
        return timeTrackId == -1 ? latest : null;
    }

    static JSONObject sessionFc(JSONObject data, BackendServer.Request request) throws JSONException {
        String token = request.header("SessionToken");
        return token == null ? null : AccountRoutes.bySession(data, token);
    }

    static JSONArray list(JSONObject data, String key) throws JSONException {
        if (!data.has(key))
            data.put(key, new JSONArray());
        return data.getJSONArray(key);
    }

    static JSONObject failed(String message) throws JSONException {
        return new JSONObject().put("status", "Error").put("errorMessage", message);
    }
}
