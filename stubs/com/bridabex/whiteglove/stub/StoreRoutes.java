package com.bridabex.whiteglove.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the back end's stand-in: the store profile's paths, on {@link BackendServer#data}.
 * "stores" holds the stores (ordering details and profile); "storeAttributes" and "storeWaivers"
 * are keyed by store id. A saved edit changes the store, so later reads return it.
 */
class StoreRoutes {

    static void register(BackendServer s) {
        // A store's ordering details, by number.
        s.route("GET", "/stores/{storeNumber}", r -> {
            JSONObject store = store(s, "Number", r.params.get("storeNumber"));
            if (store == null)
                return BackendServer.Response.status(404, "Not found");
            JSONObject info = new JSONObject(store.toString());
            info.put("key", store.getString("Number"));
            info.put("name", store.optString("name", "Restaurant #" + store.getString("Number")));
            info.put("zipCode", store.optString("zipcode"));
            return BackendServer.Response.json(info);
        });

        // A store's attributes: sections "n-name" of keys "n-name".
        s.route("GET", "/GetStoreAttributes/{storeId}", r -> {
            JSONObject all = s.data.optJSONObject("storeAttributes");
            JSONObject attributes = all == null ? null : all.optJSONObject(r.params.get("storeId"));
            return BackendServer.Response.json(attributes == null ? new JSONObject() : attributes);
        });

        // A store's waivers.
        s.route("GET", "/GetStoreWaivers/{storeId}", r -> {
            JSONObject all = s.data.optJSONObject("storeWaivers");
            JSONArray waivers = all == null ? null : all.optJSONArray(r.params.get("storeId"));
            return BackendServer.Response.json(new JSONObject().put("storeWaivers", waivers == null ? new JSONArray() : waivers));
        });

        // A profile edit: the store takes the values sent.
        s.route("POST", "/Store/Edit", r -> {
            JSONObject edit = r.json();
            JSONObject store = store(s, "storeId", edit.optString("id"));
            if (store == null)
                return BackendServer.Response.status(404, "Not found");
            String[][] keys = {{"addressline1", "address"}, {"addressline2", "address2"}, {"city", "city"},
                    {"state", "state"}, {"zipcode", "zipcode"}, {"PhoneNumber", "phoneNumber"},
                    {"leaseAmount", "leaseAmount"}, {"camAmount", "camAmount"}, {"leaseRenewal", "leaseRenewal"},
                    {"remodelDate", "remodelDate"}, {"managerFirstName", "managerFirstName"},
                    {"managerLastName", "managerLastName"}, {"managerEmail", "managerEmail"},
                    {"managerPhoneNumber", "managerPhoneNumber"}, {"managerId", "managerId"},
                    {"primaryOwnerFirstName", "ownerFirstName"}, {"primaryOwnerLastName", "ownerLastName"},
                    {"primaryOwnerEmail", "ownerEmail"}, {"primaryOwnerPhoneNumber", "ownerPhoneNumber"},
                    {"primaryOwnerId", "ownerId"}, {"districtManagerFirstName", "districtManagerFirstName"},
                    {"districtManagerLastName", "districtManagerLastName"},
                    {"districtManagerPhoneNumber", "districtManagerPhoneNumber"},
                    {"districtManagerEmail", "districtManagerEmail"}, {"districtManagerId", "districtManagerId"}};
            for (String[] key : keys)
                if (edit.has(key[0]))
                    store.put(key[1], edit.get(key[0]));
            return BackendServer.Response.status(200, "Success");
        });
    }

    /** The store whose key holds the value (compared as text), or null. */
    private static JSONObject store(BackendServer s, String key, String value) throws JSONException {
        JSONArray stores = s.data.optJSONArray("stores");
        for (int i = 0; stores != null && i < stores.length(); i++)
            if (stores.getJSONObject(i).optString(key).equalsIgnoreCase(value))
                return stores.getJSONObject(i);
        return null;
    }
}
