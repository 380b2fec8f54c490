/*
 * Registers routes on the shared BackendServer. The posting calls use save, which appends the body
 * to a JSONArray in s.data under the data lock and creates that array on first use; the online
 * ping stores the path's userId and the current millis instead of a body. The month-cache GETs all
 * go through perStore, which rejects a request without a known SessionToken with 401. It then
 * picks stores by the comma-separated storeNumbers query, or else by the path's fcId, and asks a
 * StoreRecord lambda for each store's record, dropping nulls and tagging the rest with
 * storeNumber. Comment filters compare the yyyy-MM-dd prefix of commentTimestamp as plain strings.
 */
package com.bridabex.whiteglove.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the back end's background-sync, location, beacon and presence calls: what the app
 * posts is kept in the server's data ("fcLocations", "timeDetections", "beaconEvents",
 * "onlinePings") so later calls and tests see it. The month cache's bulk calls answer from the
 * same data as the single-store calls.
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
            Date since = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(r.params.get("fromDate"));
            return perStore(s, r, null, store -> {
                JSONArray inspections = new JSONArray();
                for (JSONObject evaluation : EvalRoutes.list(s, "evaluations"))
                    if (evaluation.getInt("storeId") == store.getInt("storeId") && !EvalRoutes.start(evaluation).before(since))
                        inspections.put(EvalRoutes.withSignatures(s, evaluation));
                return new JSONObject().put("storeId", store.getInt("storeId")).put("inspection", inspections);
            });
        });

        // The month cache's per-store sets, one record per store asked for (or the consultant's),
        // each shaped as that store's own call answers it, plus its storeNumber.
        s.route("GET", "/KeyInitiatives/fcId/{fcId}", r -> perStore(s, r, "fields", store -> {
            JSONObject latest = null;
            for (JSONObject ki : EvalRoutes.list(s, "keyInitiatives"))
                if (ki.getInt("storeId") == store.getInt("storeId") && (latest == null
                        || ki.getInt("year") * 100 + ki.getInt("month") > latest.getInt("year") * 100 + latest.getInt("month")))
                    latest = ki;
            return latest == null ? null : new JSONObject().put("year", String.valueOf(latest.getInt("year")))
                    .put("month", String.valueOf(latest.getInt("month"))).put("fields", latest.getJSONArray("fields"));
        }));
        s.route("GET", "/Stores/AUVData/fcId/{fcId}", r -> perStore(s, r, null, store -> {
            List<JSONObject> years = new ArrayList<>();
            for (JSONObject auv : EvalRoutes.list(s, "auvData"))
                if (auv.getInt("storeId") == store.getInt("storeId"))
                    years.add(auv);
            years.sort((a, b) -> b.optInt("year") - a.optInt("year"));
            return years.isEmpty() ? null : new JSONObject().put("storeId", store.getInt("storeId")).put("AUVData", new JSONArray(years));
        }));
        s.route("GET", "/StoreAttributes/fcID/{fcId}", r -> perStore(s, r, null, store -> {
            JSONObject all = s.data.optJSONObject("storeAttributes");
            JSONObject attributes = all == null ? null : all.optJSONObject(String.valueOf(store.getInt("storeId")));
            return attributes == null ? null : new JSONObject().put("attributes", attributes);
        }));
        s.route("GET", "/StoreWaivers/fcId/{fcId}", r -> perStore(s, r, "waivers", store -> {
            JSONObject all = s.data.optJSONObject("storeWaivers");
            JSONArray waivers = all == null ? null : all.optJSONArray(String.valueOf(store.getInt("storeId")));
            return waivers == null ? null : new JSONObject().put("storeWaivers", waivers);
        }));
        s.route("GET", "/CustomerComments/fcId/{fcId}/FromDate/{year}/{month}/{day}", r -> perStore(s, r, "comments", store -> {
            JSONArray comments = since(s, store, String.format(Locale.US, "%04d-%02d-%02d", Integer.parseInt(r.params.get("year")),
                    Integer.parseInt(r.params.get("month")), Integer.parseInt(r.params.get("day"))));
            return comments.length() == 0 ? null : new JSONObject().put("customerComments", comments);
        }));
        s.route("GET", "/CustomerCommentsSummary/fcId/{fcId}/FromDate/{year}/{month}", r -> perStore(s, r, "customerCommentsSummary", store -> {
            JSONArray comments = since(s, store, String.format(Locale.US, "%04d-%02d-01", Integer.parseInt(r.params.get("year")),
                    Integer.parseInt(r.params.get("month"))));
            Map<String, JSONObject> counts = new LinkedHashMap<>();
            for (int i = 0; i < comments.length(); i++) {
                String day = comments.getJSONObject(i).getString("commentTimestamp");
                String category = comments.getJSONObject(i).getString("categoryDescription");
                JSONObject count = counts.get(day.substring(0, 7) + "|" + category);
                if (count == null)
                    counts.put(day.substring(0, 7) + "|" + category, count = new JSONObject().put("year", Integer.parseInt(day.substring(0, 4)))
                            .put("month", Integer.parseInt(day.substring(5, 7))).put("categoryDescription", category).put("count", 0));
                count.put("count", count.getInt("count") + 1);
            }
            return counts.isEmpty() ? null : new JSONObject().put("customerCommentsSummary", new JSONArray(counts.values()));
        }));
        s.route("GET", "/DAInvoices/fcId/{fcId}/Date/{year}/{month}", r -> perStore(s, r, "invoices", store -> {
            for (JSONObject invoice : EvalRoutes.list(s, "daInvoices"))
                if (invoice.getInt("storeId") == store.getInt("storeId") && invoice.getInt("year") == Integer.parseInt(r.params.get("year"))
                        && invoice.getInt("month") == Integer.parseInt(r.params.get("month")))
                    return new JSONObject().put("invoiceDetails", invoice);
            return null;
        }));
        s.route("GET", "/LeasesInfo/fcId/{fcId}", r -> perStore(s, r, "leases", store -> {
            for (JSONObject lease : EvalRoutes.list(s, "leases"))
                if (lease.getInt("storeId") == store.getInt("storeId"))
                    return new JSONObject().put("leaseDetails", lease);
            return null;
        }));
    }

    interface StoreRecord {
        JSONObject of(JSONObject store) throws Exception;
    }

    /**
     * The records of the stores in ?storeNumbers= (else the consultant's), as an array or under
     * the key given; a store without data has no record.
     */
    static BackendServer.Response perStore(BackendServer s, BackendServer.Request r, String key, StoreRecord record) throws Exception {
        synchronized (s.data) {
            if (AccountRoutes.bySession(s.data, r.header("SessionToken")) == null)
                return BackendServer.Response.status(401, "Credentials changed on server");
            int fcId = Integer.parseInt(r.params.get("fcId"));
            List<String> numbers = r.query.containsKey("storeNumbers")
                    ? Arrays.asList(r.query.get("storeNumbers").split(",")) : null;
            JSONArray records = new JSONArray();
            for (JSONObject store : EvalRoutes.list(s, "stores")) {
                if (numbers != null ? !numbers.contains(store.getString("Number")) : store.optInt("fcId") != fcId)
                    continue;
                JSONObject one = record.of(store);
                if (one != null)
                    records.put(one.put("storeNumber", store.getString("Number")));
            }
            return BackendServer.Response.json(key == null ? records : new JSONObject().put(key, records));
        }
    }

    /** A store's customer comments since the day (yyyy-MM-dd). */
    static JSONArray since(BackendServer s, JSONObject store, String from) throws Exception {
        JSONArray found = new JSONArray();
        for (JSONObject comment : EvalRoutes.list(s, "customerComments"))
            if (comment.getInt("storeId") == store.getInt("storeId") && comment.getString("commentTimestamp").compareTo(from) >= 0)
                found.put(comment);
        return found;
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
