package com.bridabex.whiteglove.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Part of the back end's stand-in: the calendar's paths, on {@link BackendServer#data}.
 * "inspectionCalendar" holds the scheduled inspections (fcId, storeId, storeNumber, date "yyyy-MM-dd",
 * time "HH:mm" in UTC, inspectionStatus, points, timeZoneOffset in minutes); the stores are the shared
 * "stores"; "toDoLists" names a store's To-Do file for a month (storeNumber, year, month, fileName).
 */
class CalendarRoutes {

    static void register(BackendServer s) {
        // A field consultant's month: one entry per day with inspections (the path is spelled as the app spells it).
        s.route("GET", "/FieldConsulant/{fcId}/InspectionCalendar/Month/{month}/Year/{year}", r -> {
            int fcId = Integer.parseInt(r.params.get("fcId"));
            String prefix = String.format(Locale.US, "%04d-%02d-",
                    Integer.parseInt(r.params.get("year")), Integer.parseInt(r.params.get("month")));
            TreeMap<Integer, JSONArray> days = new TreeMap<>();
            for (JSONObject inspection : list(s, "inspectionCalendar"))
                if (inspection.getInt("fcId") == fcId && inspection.getString("date").startsWith(prefix))
                    days.computeIfAbsent(Integer.parseInt(inspection.getString("date").substring(8)), d -> new JSONArray())
                            .put(new JSONObject()
                                    .put("storeId", inspection.getInt("storeId"))
                                    .put("storeNumber", inspection.getString("storeNumber"))
                                    .put("inspectionStatus", inspection.getInt("inspectionStatus"))
                                    .put("points", inspection.getInt("points"))
                                    .put("timeZoneOffset", inspection.optInt("timeZoneOffset"))
                                    .put("time", inspection.getString("time")));
            JSONArray month = new JSONArray();
            for (Map.Entry<Integer, JSONArray> day : days.entrySet())
                month.put(new JSONObject().put("day", day.getKey()).put("inspections", day.getValue()));
            return BackendServer.Response.json(month);
        });

        // The partial info of a field consultant's stores, only the numbers given when storeNumbers is ("12,34").
        s.route("GET", "/Stores/PartialInfo/fcId/{fcId}", r -> {
            int fcId = Integer.parseInt(r.params.get("fcId"));
            String numbers = r.query.get("storeNumbers");
            JSONArray result = new JSONArray();
            for (JSONObject store : list(s, "stores"))
                if (store.optInt("fcId") == fcId
                        && (numbers == null || ("," + numbers + ",").contains("," + store.getString("Number") + ",")))
                    result.put(store);
            return BackendServer.Response.json(result);
        });

        // Moves a field consultant's inspection of a store from its old time to the new one
        // (both "yyyy-MM-dd'T'HH:mm", UTC); the old time's day finds it.
        s.route("POST", "/WhiteGlove/RescheduleInspection", r -> {
            JSONObject body = r.json();
            String oldDay = body.getString("oldInspectionTime").substring(0, 10);
            String newTime = body.getString("newInspectionTime");
            for (JSONObject inspection : list(s, "inspectionCalendar"))
                if (inspection.getInt("fcId") == body.getInt("fcId")
                        && inspection.getString("storeNumber").equalsIgnoreCase(body.getString("storeNumber"))
                        && inspection.getString("date").equals(oldDay)) {
                    inspection.put("date", newTime.substring(0, 10));
                    inspection.put("time", newTime.substring(11, 16));
                    return BackendServer.Response.json(new JSONObject().put("status", "Success").put("errorMessage", ""));
                }
            return BackendServer.Response.json(new JSONObject().put("status", "Failure")
                    .put("errorMessage", "No inspection of restaurant #" + body.getString("storeNumber") + " on " + oldDay));
        });

        // A store's To-Do list file for a month.
        s.route("GET", "/ToDoList/{storeNumber}/{year}/{month}", r -> {
            if (AccountRoutes.bySession(s.data, r.header("SessionToken")) == null)
                return BackendServer.Response.status(401, "Credentials changed on server");
            for (JSONObject toDo : list(s, "toDoLists"))
                if (toDo.getString("storeNumber").equalsIgnoreCase(r.params.get("storeNumber"))
                        && toDo.getInt("year") == Integer.parseInt(r.params.get("year"))
                        && toDo.getInt("month") == Integer.parseInt(r.params.get("month")))
                    return BackendServer.Response.json(new JSONObject().put("status", "Success")
                            .put("errorMessage", "").put("fileName", toDo.getString("fileName")));
            return BackendServer.Response.json(new JSONObject().put("status", "Failure")
                    .put("errorMessage", "No To-Do list for this month"));
        });
    }

    private static List<JSONObject> list(BackendServer s, String key) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        JSONArray array = s.data.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++)
            items.add(array.getJSONObject(i));
        return items;
    }
}
