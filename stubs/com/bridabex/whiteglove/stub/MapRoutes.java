package com.bridabex.whiteglove.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Part of the back end's stand-in: the map's and the store search's paths, on {@link BackendServer#data}.
 * A store of "stores" holds its partial info (storeId, Number, address, latitude, longitude, ...),
 * the field consultant whose territory it is in ("fcId") and its ordering details (hours in minutes
 * of the day, flags); "competitors" holds the competitor locations.
 */
class MapRoutes {

    private static final double EARTH_RADIUS_MILES = 3958.8;

    static void register(BackendServer s) {
        // The stores in a field consultant's territory.
        s.route("GET", "/Stores/fcId/{fcId}", r -> {
            int fcId = Integer.parseInt(r.params.get("fcId"));
            JSONArray stores = new JSONArray();
            for (JSONObject store : stores(s))
                if (store.optInt("fcId") == fcId)
                    stores.put(new JSONObject().put("storeNumber", store.getString("Number")).put("storeId", store.getInt("storeId")));
            return BackendServer.Response.json(new JSONObject().put("stores", stores));
        });

        // Ordering details of the stores named, "12,34".
        s.route("POST", "/Stores/WhiteGlove", r -> {
            JSONArray result = new JSONArray();
            for (String number : r.json().optString("stores").split(","))
                for (JSONObject store : stores(s))
                    if (store.getString("Number").equalsIgnoreCase(number.trim()))
                        result.put(orderingInfo(store));
            return BackendServer.Response.json(result);
        });

        // Competitors within the distance (miles) of a point.
        s.route("GET", "/Competitors/Location/lat/{lat}/lng/{lng}/distance/{distance}", r -> {
            double lat = Double.parseDouble(r.params.get("lat"));
            double lng = Double.parseDouble(r.params.get("lng"));
            double distance = Double.parseDouble(r.params.get("distance"));
            JSONArray near = new JSONArray();
            JSONArray competitors = s.data.optJSONArray("competitors");
            for (int i = 0; competitors != null && i < competitors.length(); i++) {
                JSONObject competitor = competitors.getJSONObject(i);
                if (miles(lat, lng, competitor.getDouble("latitude"), competitor.getDouble("longitude")) <= distance)
                    near.put(competitor);
            }
            return BackendServer.Response.json(new JSONObject().put("result", "Success").put("errorMessage", "").put("competitors", near));
        });

        // Ids of the stores whose number contains the text; with checkUserAccess only the user's own.
        s.route("GET", "/Stores/User/{userId}", r -> {
            int userId = Integer.parseInt(r.params.get("userId"));
            String text = r.query.containsKey("store") ? r.query.get("store").toLowerCase() : "";
            boolean checkUser = "1".equals(r.query.get("checkUserAccess"));
            JSONArray ids = new JSONArray();
            for (JSONObject store : stores(s))
                if (store.getString("Number").toLowerCase().contains(text) && (!checkUser || store.optInt("fcId") == userId))
                    ids.put(store.getInt("storeId"));
            return BackendServer.Response.json(ids);
        });

        // Partial info of the stores with the ids given, in their order.
        s.route("POST", "/Stores/PartialInfo", r -> {
            JSONArray ids = r.json().optJSONArray("storeIds");
            JSONArray result = new JSONArray();
            for (int i = 0; ids != null && i < ids.length(); i++)
                for (JSONObject store : stores(s))
                    if (store.getInt("storeId") == ids.getInt(i))
                        result.put(store);
            return BackendServer.Response.json(result);
        });

        // A store's true location as reported from the field: the store moves there, and the report
        // (with where the user stood and how accurate that was) is kept.
        s.route("POST", "/StoreLocationCorrectionNew", r -> {
            JSONObject body = r.json();
            for (JSONObject store : stores(s))
                if (store.getString("Number").equalsIgnoreCase(body.optString("storeNumber"))) {
                    store.put("latitude", body.getDouble("latitude"));
                    store.put("longitude", body.getDouble("longitude"));
                    if (!s.data.has("storeLocationCorrections"))
                        s.data.put("storeLocationCorrections", new JSONArray());
                    s.data.getJSONArray("storeLocationCorrections").put(body);
                    return BackendServer.Response.json(new JSONObject().put("status", "Success"));
                }
            return BackendServer.Response.json(new JSONObject().put("status", "Failure")
                    .put("errorMessage", "Store " + body.optString("storeNumber") + " not found"));
        });
    }

    private static Iterable<JSONObject> stores(BackendServer s) {
        final JSONArray stores = s.data.optJSONArray("stores");
        return () -> new Iterator<JSONObject>() {
            int i = 0;

            public boolean hasNext() {
                return stores != null && i < stores.length();
            }

            public JSONObject next() {
                return stores.optJSONObject(i++);
            }
        };
    }

    /** A store as /Stores/WhiteGlove gives it: "key" is its number, the rest its ordering details. */
    private static JSONObject orderingInfo(JSONObject store) throws JSONException {
        JSONObject info = new JSONObject(store.toString());
        info.put("key", store.getString("Number"));
        info.put("name", store.optString("name", "Restaurant #" + store.getString("Number")));
        info.put("zipCode", store.optString("zipcode"));
        return info;
    }

    /** Great-circle distance in miles. */
    static double miles(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_MILES * Math.asin(Math.sqrt(a));
    }
}
