package com.bridabex.whiteglove.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the back end's background-sync, location, beacon and presence calls: what the app
 * posts is kept in the server's data ("fcLocations", "timeDetections", "beaconEvents",
 * "onlinePings") so later calls and tests see it.
 */
class SyncRoutes {

    static void register(BackendServer s) {
        s.route("GET", "/ServerTime", request -> {
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
            return BackendServer.Response.json(new JSONObject().put("currentServerTime", fmt.format(new Date())));
        });
        s.route("POST", "/whiteglove/timedetection", request -> save(s, "timeDetections", request.json()));
        s.route("POST", "/SetFCLocationForDevice", request -> save(s, "fcLocations", request.json()));
        s.route("POST", "/whiteglove/beaconevent", request -> save(s, "beaconEvents", request.json()));
        s.route("POST", "/Users/{userId}/Online", request ->
                save(s, "onlinePings", new JSONObject().put("userId", request.params.get("userId"))
                        .put("at", System.currentTimeMillis())));
        // The month cache's evaluation history: the stores asked for (or the consultant's), each
        // with its evaluations since fromDate, shaped as POST /Stores/Inspections answers.
        s.route("GET", "/Stores/Inspections/fcId/{fcId}/fromDate/{fromDate}", r -> {
            if (AccountRoutes.bySession(s.data, r.header("SessionToken")) == null)
                return BackendServer.Response.status(401, "Credentials changed on server");
            int fcId = Integer.parseInt(r.params.get("fcId"));
            Date since = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(r.params.get("fromDate"));
            List<String> numbers = r.query.containsKey("storeNumbers")
                    ? Arrays.asList(r.query.get("storeNumbers").split(",")) : null;
            JSONArray result = new JSONArray();
            for (JSONObject store : EvalRoutes.list(s, "stores")) {
                if (numbers != null ? !numbers.contains(store.getString("Number")) : store.optInt("fcId") != fcId)
                    continue;
                JSONArray inspections = new JSONArray();
                for (JSONObject evaluation : EvalRoutes.list(s, "evaluations"))
                    if (evaluation.getInt("storeId") == store.getInt("storeId") && !EvalRoutes.start(evaluation).before(since))
                        inspections.put(EvalRoutes.withSignatures(s, evaluation));
                result.put(new JSONObject().put("storeId", store.getInt("storeId")).put("storeNumber", store.getString("Number"))
                        .put("inspection", inspections));
            }
            return BackendServer.Response.json(result);
        });
    }

    static BackendServer.Response save(BackendServer s, String key, JSONObject record) throws Exception {
        synchronized (s.data) {
            JSONArray list = s.data.optJSONArray(key);
            if (list == null) {
                list = new JSONArray();
                s.data.put(key, list);
            }
            list.put(record);
        }
        return BackendServer.Response.json(new JSONObject().put("status", "Success"));
    }
}
