package com.bridabex.whiteglove.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the back end's stand-in: the store profile's paths, on {@link BackendServer#data}.
 * "stores" holds the stores (ordering details and profile); "storeAttributes" and "storeWaivers"
 * are keyed by store id; "customerComments", "leases", "storeOwners", "managers",
 * "districtManagers", "daInvoices" and "dcInvoices" are lists. A saved edit, an assignment or a
 * person added changes the store, so later reads return it.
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
            // The people's own records take the contact details sent with their ids.
            for (String[] person : PEOPLE)
                if (edit.has(person[3])) {
                    JSONObject record = find(s, person[0], person[1], store.optInt(person[2] + "Id"));
                    if (record != null)
                        record.put("firstName", store.getString(person[2] + "FirstName"))
                                .put("lastName", store.getString(person[2] + "LastName"))
                                .put("email", store.getString(person[2] + "Email"))
                                .put("phone", store.getString(person[2] + "PhoneNumber"));
                }
            return BackendServer.Response.status(200, "Success");
        });

        // A store's customer comments since a day, newest first.
        s.route("GET", "/GetCustomerComments/{storeId}/FromDate/{year}/{month}/{day}", r -> {
            String from = String.format(Locale.US, "%04d-%02d-%02d", Integer.parseInt(r.params.get("year")),
                    Integer.parseInt(r.params.get("month")), Integer.parseInt(r.params.get("day")));
            List<JSONObject> comments = comments(s, Integer.parseInt(r.params.get("storeId")), from);
            comments.sort((a, b) -> b.optString("commentTimestamp").compareTo(a.optString("commentTimestamp")));
            return BackendServer.Response.json(new JSONObject().put("customerComments", new JSONArray(comments)));
        });

        // The counts of a store's comments per month and category since a month.
        s.route("GET", "/GetCustomerCommentsSummary/{storeId}/FromDate/{year}/{month}", r -> {
            String from = String.format(Locale.US, "%04d-%02d-01", Integer.parseInt(r.params.get("year")),
                    Integer.parseInt(r.params.get("month")));
            Map<String, JSONObject> counts = new LinkedHashMap<>();
            for (JSONObject comment : comments(s, Integer.parseInt(r.params.get("storeId")), from)) {
                String day = comment.getString("commentTimestamp");
                String key = day.substring(0, 7) + "|" + comment.getString("categoryDescription");
                if (!counts.containsKey(key))
                    counts.put(key, new JSONObject().put("year", Integer.parseInt(day.substring(0, 4)))
                            .put("month", Integer.parseInt(day.substring(5, 7)))
                            .put("categoryDescription", comment.getString("categoryDescription")).put("count", 0));
                counts.get(key).put("count", counts.get(key).getInt("count") + 1);
            }
            return BackendServer.Response.json(new JSONObject().put("customerCommentsSummary", new JSONArray(counts.values())));
        });

        // A store's lease; a store without one answers storeId -1.
        s.route("GET", "/LeaseInfo/{storeId}", r -> {
            JSONObject lease = find(s, "leases", "storeId", Integer.parseInt(r.params.get("storeId")));
            if (lease == null) {
                lease = new JSONObject().put("storeId", -1);
                for (String key : new String[]{"autoRenew", "caseManager", "closedDate", "expiration", "reason",
                        "remodelDate", "renewalDue", "renewalDescription", "sectionName"})
                    lease.put(key, "");
                for (String key : new String[]{"auv8Weeks", "backRentOwed", "basicFixed", "claimAmt", "estRenewLia",
                        "kickoutCost", "liabilityLimit", "monthlyRent", "overBasic", "remodelLia", "remRenwTerms", "yrsPerTerm"})
                    lease.put(key, 0);
            }
            return BackendServer.Response.json(new JSONObject().put("leaseDetails", lease));
        });

        // Owners whose name or e-mail holds the text.
        s.route("GET", "/StoreOwners/SearchString/{text}", r ->
                BackendServer.Response.json(new JSONArray(matching(s, "storeOwners", r.params.get("text")))));

        // District managers whose name or e-mail holds the text, for a store the server knows.
        s.route("GET", "/DistrictManager/SearchString/{text}/{storeNumber}", r ->
                BackendServer.Response.json(store(s, "Number", r.params.get("storeNumber")) == null ? new JSONArray()
                        : new JSONArray(matching(s, "districtManagers", r.params.get("text")))));

        s.route("POST", "/AssignOwnerToAStore/{id}/{storeId}", r -> assign(s, PEOPLE[0], r));
        s.route("POST", "/AssignDistrictManagerToAStore/{id}/{storeId}", r -> assign(s, PEOPLE[2], r));

        // A new owner, made the owner of the stores listed as primary.
        s.route("POST", "/StoreOwner/Add", r -> {
            JSONObject body = r.json();
            JSONObject owner = add(s, PEOPLE[0], body.optString("firstName"), body.optString("lastName"),
                    body.optString("email"), body.optString("phoneNumber"));
            if (owner == null)
                return failure("An owner with the e-mail " + body.optString("email") + " already exists.");
            JSONArray primary = body.optJSONArray("primaryStoreIds");
            for (int i = 0; primary != null && i < primary.length(); i++)
                take(store(s, "storeId", primary.getString(i)), PEOPLE[0], owner);
            return BackendServer.Response.json(new JSONObject().put("status", "Success").put("errorMessage", "")
                    .put("StoreOwnerId", owner.getInt("storeOwnersId")));
        });

        // A new manager of a store.
        s.route("POST", "/Manager/Add", r -> {
            JSONObject body = r.json();
            JSONObject store = store(s, "storeId", body.optString("storeId"));
            if (store == null)
                return failure("Store " + body.optString("storeId") + " not found.");
            JSONObject manager = add(s, PEOPLE[1], body.optString("firstName"), body.optString("lastName"),
                    body.optString("email"), body.optString("phoneNumber"));
            take(store, PEOPLE[1], manager);
            return BackendServer.Response.json(new JSONObject().put("status", "Success").put("errorMessage", "")
                    .put("ManagerId", manager.getInt("managerId")));
        });

        // A new district manager of a store.
        s.route("POST", "/DistrictManager/Add", r -> {
            JSONObject body = r.json();
            JSONObject store = store(s, "storeId", body.optString("storeId"));
            if (store == null)
                return failure("Store " + body.optString("storeId") + " not found.");
            JSONObject dm = add(s, PEOPLE[2], body.optString("districtManagerFirstName"), body.optString("districtManagerLastName"),
                    body.optString("districtManagerEmail"), body.optString("districtManagerPhoneNumber"));
            if (dm == null)
                return failure("A district manager with the e-mail " + body.optString("districtManagerEmail") + " already exists.");
            take(store, PEOPLE[2], dm);
            return BackendServer.Response.json(new JSONObject().put("status", "Success").put("errorMessage", "")
                    .put("ManagerId", dm.getInt("dmId")));
        });

        // A store's DA invoice summary for a month (all zero, no lines, when it has none).
        s.route("GET", "/DAInvoice/{storeId}/FromDate/{year}/{month}", r -> {
            int storeId = Integer.parseInt(r.params.get("storeId"));
            JSONObject summary = null;
            for (JSONObject invoice : list(s, "daInvoices"))
                if (invoice.getInt("storeId") == storeId && invoice.getInt("year") == Integer.parseInt(r.params.get("year"))
                        && invoice.getInt("month") == Integer.parseInt(r.params.get("month")))
                    summary = new JSONObject(invoice.toString());
            if (summary == null) {
                summary = new JSONObject().put("daInvoiceDetails", new JSONArray());
                for (String key : new String[]{"bouncedChecks", "ngCheckCharges", "otherInvAffectingCollection",
                        "invAffectingColletion", "bogoCredits", "financeCharges", "legalInvoices",
                        "otherInvNotAffectingCollection", "totalInvoices"})
                    summary.put(key, 0);
            }
            return BackendServer.Response.json(new JSONObject().put("invoiceDetails", summary));
        });

        // A store's DC invoices dated within the UTC times given, with their units and totals.
        s.route("GET", "/InvoiceFeed/Store/{storeNumber}/From/{from}/To/{to}", r -> {
            JSONArray result = new JSONArray();
            for (JSONObject invoice : list(s, "dcInvoices")) {
                String date = invoice.getString("invoiceDate");
                if (!invoice.getString("storeNumber").equals(r.params.get("storeNumber"))
                        || date.compareTo(r.params.get("from")) < 0 || date.compareTo(r.params.get("to")) > 0)
                    continue;
                double units = 0, total = 0;
                JSONArray items = invoice.getJSONArray("items");
                for (int i = 0; i < items.length(); i++) {
                    units += items.getJSONObject(i).getDouble("qtyShipped");
                    total += items.getJSONObject(i).getDouble("extendedTotal") + items.getJSONObject(i).optDouble("tax", 0);
                }
                JSONObject out = new JSONObject(invoice.toString()).put("totalUnits", units).put("totalAmount", total);
                out.remove("items");
                result.put(out);
            }
            return BackendServer.Response.json(new JSONObject().put("invoices", result));
        });

        // An invoice's items.
        s.route("GET", "/InvoiceFeed/Details/{invoiceKey}", r -> {
            for (JSONObject invoice : list(s, "dcInvoices"))
                if (invoice.getString("invoiceKey").equals(r.params.get("invoiceKey")))
                    return BackendServer.Response.json(new JSONObject().put("invoiceDetails", invoice.getJSONArray("items")));
            return BackendServer.Response.status(404, "No invoice " + r.params.get("invoiceKey"));
        });
    }

    /** Per kind of person: its list, its id key, its prefix on a store, the edit's key for its id. */
    private static final String[][] PEOPLE = {{"storeOwners", "storeOwnersId", "owner", "primaryOwnerId"},
            {"managers", "managerId", "manager", "managerId"}, {"districtManagers", "dmId", "districtManager", "districtManagerId"}};

    /** Makes a person (owner, manager, DM: one of PEOPLE) the store's; answers the refetchable status. */
    private static BackendServer.Response assign(BackendServer s, String[] kind, BackendServer.Request r) throws JSONException {
        JSONObject person = find(s, kind[0], kind[1], Integer.parseInt(r.params.get("id")));
        JSONObject store = store(s, "storeId", r.params.get("storeId"));
        if (person == null || store == null)
            return failure("No such " + (person == null ? kind[2] : "store") + ".");
        take(store, kind, person);
        return BackendServer.Response.json(new JSONObject().put("status", "Success"));
    }

    private static void take(JSONObject store, String[] kind, JSONObject person) throws JSONException {
        if (store == null)
            return;
        store.put(kind[2] + "Id", person.getInt(kind[1])).put(kind[2] + "FirstName", person.getString("firstName"))
                .put(kind[2] + "LastName", person.getString("lastName")).put(kind[2] + "Email", person.getString("email"))
                .put(kind[2] + "PhoneNumber", person.getString("phone"));
    }

    /** A new person with the next id; null when an owner or DM of that e-mail exists already. */
    private static JSONObject add(BackendServer s, String[] kind, String firstName, String lastName, String email, String phone) throws JSONException {
        int id = 1;
        for (JSONObject person : list(s, kind[0])) {
            id = Math.max(id, person.getInt(kind[1]) + 1);
            if (kind != PEOPLE[1] && !email.equals("") && person.getString("email").equalsIgnoreCase(email))
                return null;
        }
        JSONObject person = new JSONObject().put(kind[1], id).put("firstName", firstName).put("lastName", lastName)
                .put("email", email).put("phone", phone);
        s.data.getJSONArray(kind[0]).put(person);
        return person;
    }

    private static List<JSONObject> matching(BackendServer s, String key, String text) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        String lower = text.toLowerCase(Locale.US);
        for (JSONObject person : list(s, key))
            if ((person.getString("firstName") + " " + person.getString("lastName") + " " + person.getString("email"))
                    .toLowerCase(Locale.US).contains(lower))
                found.add(person);
        return found;
    }

    private static List<JSONObject> comments(BackendServer s, int storeId, String from) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject comment : list(s, "customerComments"))
            if (comment.getInt("storeId") == storeId && comment.getString("commentTimestamp").compareTo(from) >= 0)
                found.add(comment);
        return found;
    }

    private static JSONObject find(BackendServer s, String list, String key, int value) throws JSONException {
        for (JSONObject item : list(s, list))
            if (item.optInt(key) == value)
                return item;
        return null;
    }

    /** The list under the key, made empty when the data has none. */
    private static List<JSONObject> list(BackendServer s, String key) throws JSONException {
        if (!s.data.has(key))
            s.data.put(key, new JSONArray());
        JSONArray items = s.data.getJSONArray(key);
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < items.length(); i++)
            out.add(items.getJSONObject(i));
        return out;
    }

    private static BackendServer.Response failure(String message) throws JSONException {
        return BackendServer.Response.json(new JSONObject().put("status", "Failure").put("errorMessage", message));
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
