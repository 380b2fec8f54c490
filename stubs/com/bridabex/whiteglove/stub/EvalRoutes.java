package com.bridabex.whiteglove.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the back end's stand-in: the evaluations' paths, on {@link BackendServer#data}.
 * <ul>
 * <li>"evaluations": the restaurants' evaluations, each {inspectionId, fcId, storeId, storeNumber,
 * startInspection ("yyyy-MM-dd'T'HH:mm:ss"), timeZoneOffset, inspectionStatusId, points, Notes, reports
 * [{path, index, key}], and the signature fields of the ones signed}. A signature uploaded to
 * /WhiteGlove/Signature (data.signatures, kept by the photos' routes) for an evaluation
 * (its InspectionId header) shows on that evaluation as signature 2000 + its place in that list.</li>
 * <li>"signatureImages": the images of the seed's signatures by id (base64 PNG).</li>
 * <li>"documents": the reports the server holds, by folder and name ("Reports\2026\11\x.pdf"), as text.</li>
 * <li>"evalCriteria": the special evaluation criteria whose checklists can be e-mailed (key, name, fromDate, toDate).</li>
 * <li>"auvData" (storeId, year, monthly volumes and percentages, totals) and "keyInitiatives"
 * (storeId, year, month, fields [{fieldName, fieldValue}]).</li>
 * <li>"sentEmails": what the server e-mailed (checklists and KPI reports): {to, subject, ...}.</li>
 * </ul>
 */
class EvalRoutes {

    /** The signature fields' suffix for each (0-based) signature type; 0 and 1 share the first signature. */
    static final String[] SUFFIXES = {"", "", "POS", "Rally", "FreshFocus", "Win4Training", "Survey",
            "Win5Training", "ReducedEval", "BusinessEval", "Coaching"};
    static final int UPLOADED_SIGNATURE_IDS = 2000;

    static void register(BackendServer s) {
        // A restaurant's evaluations since a date: [{storeId, storeNumber, inspection:[...]}], one per id asked.
        s.route("POST", "/Stores/Inspections", r -> {
            if (AccountRoutes.bySession(s.data, r.header("SessionToken")) == null)
                return BackendServer.Response.status(401, "Credentials changed on server");
            JSONObject body = r.json();
            Date since = new SimpleDateFormat("MM/dd/yyyy", Locale.US).parse(body.getString("inspectionsSince"));
            JSONArray ids = body.getJSONArray("storeIds");
            JSONArray result = new JSONArray();
            for (int i = 0; i < ids.length(); i++) {
                JSONObject store = store(s, ids.getInt(i));
                if (store == null)
                    continue;
                JSONArray inspections = new JSONArray();
                for (JSONObject evaluation : list(s, "evaluations"))
                    if (evaluation.getInt("storeId") == ids.getInt(i) && !start(evaluation).before(since))
                        inspections.put(withSignatures(s, evaluation));
                result.put(new JSONObject().put("storeId", ids.getInt(i)).put("storeNumber", store.getString("Number"))
                        .put("inspection", inspections));
            }
            return BackendServer.Response.json(result);
        });

        // A field consultant's evaluations of a month, by restaurant.
        s.route("GET", "/FieldConsultant/MonthAssignments/{fcId}/{year}/{month}", r -> {
            if (AccountRoutes.bySession(s.data, r.header("SessionToken")) == null)
                return BackendServer.Response.status(401, "Credentials changed on server");
            int fcId = Integer.parseInt(r.params.get("fcId"));
            String prefix = String.format(Locale.US, "%04d-%02d-",
                    Integer.parseInt(r.params.get("year")), Integer.parseInt(r.params.get("month")));
            Map<Integer, JSONObject> byStore = new LinkedHashMap<>();
            for (JSONObject evaluation : list(s, "evaluations"))
                if (evaluation.getInt("fcId") == fcId && evaluation.getString("startInspection").startsWith(prefix)) {
                    JSONObject store = byStore.get(evaluation.getInt("storeId"));
                    if (store == null) {
                        store = new JSONObject().put("storeId", evaluation.getInt("storeId"))
                                .put("storeNumber", evaluation.getString("storeNumber")).put("inspection", new JSONArray());
                        byStore.put(evaluation.getInt("storeId"), store);
                    }
                    store.getJSONArray("inspection").put(withSignatures(s, evaluation));
                }
            return BackendServer.Response.json(new JSONArray(new ArrayList<>(byStore.values())));
        });

        // A report the server holds: the name in the path, its folder in ?path= (backslashes).
        s.route("GET", "/getDocument/{name}", r -> {
            if (AccountRoutes.bySession(s.data, r.header("SessionToken")) == null)
                return BackendServer.Response.status(401, "Credentials changed on server");
            String key = normalize(r.query.getOrDefault("path", "") + "\\" + r.params.get("name"));
            JSONObject documents = s.data.optJSONObject("documents");
            for (Iterator<String> names = documents == null ? new ArrayList<String>().iterator() : documents.keys(); names.hasNext(); ) {
                String name = names.next();
                if (normalize(name).equalsIgnoreCase(key))
                    return new BackendServer.Response(200, documents.getString(name).getBytes(StandardCharsets.UTF_8),
                            name.toLowerCase(Locale.US).endsWith(".pdf") ? "application/pdf" : "application/vnd.ms-excel");
            }
            return BackendServer.Response.status(404, "No document " + key);
        });

        // A signature's image; the session token comes in ?t=.
        s.route("GET", "/Signature/Download/{id}", r -> {
            if (AccountRoutes.bySession(s.data, r.query.get("t")) == null)
                return BackendServer.Response.status(401, "Credentials changed on server");
            int id = Integer.parseInt(r.params.get("id"));
            String image = null;
            JSONArray uploaded = s.data.optJSONArray("signatures");
            if (id >= UPLOADED_SIGNATURE_IDS && uploaded != null && id - UPLOADED_SIGNATURE_IDS < uploaded.length())
                image = uploaded.getJSONObject(id - UPLOADED_SIGNATURE_IDS).optString("imageBase64", null);
            else if (s.data.optJSONObject("signatureImages") != null)
                image = s.data.getJSONObject("signatureImages").optString(String.valueOf(id), null);
            if (image == null)
                return BackendServer.Response.status(404, "No signature " + id);
            return new BackendServer.Response(200, Base64.getDecoder().decode(image), "image/png");
        });

        // E-mails the checklist of special evaluation criteria to the field consultant.
        s.route("POST", "/EvalCriteria/EmailTemplate/{fcId}/{key}", r -> {
            if (AccountRoutes.bySession(s.data, r.header("SessionToken")) == null)
                return BackendServer.Response.status(401, "Credentials changed on server");
            JSONObject fc = fieldConsultant(s, Integer.parseInt(r.params.get("fcId")));
            JSONObject criteria = null;
            for (JSONObject c : list(s, "evalCriteria"))
                if (c.getString("key").equals(r.params.get("key")))
                    criteria = c;
            if (fc == null || criteria == null)
                return failure("No checklist was found for " + r.params.get("key") + ".");
            sent(s).put(new JSONObject().put("to", fc.getString("email"))
                    .put("subject", "Evaluation checklist: " + criteria.getString("name")).put("key", criteria.getString("key")));
            return success();
        });

        // E-mails the key initiatives (KPI) report of the field consultant's restaurants.
        s.route("POST", "/KeyInitiatives/PDFReport/fcId/{fcId}", r -> {
            if (AccountRoutes.bySession(s.data, r.header("SessionToken")) == null)
                return BackendServer.Response.status(401, "Credentials changed on server");
            JSONObject fc = fieldConsultant(s, Integer.parseInt(r.params.get("fcId")));
            if (fc == null)
                return failure("Unknown field consultant " + r.params.get("fcId") + ".");
            JSONArray stores = new JSONArray();
            for (JSONObject store : list(s, "stores"))
                if (store.optInt("fcId") == fc.getInt("fcId"))
                    stores.put(store.getString("Number"));
            if (stores.length() == 0)
                return failure("There are no restaurants to report on.");
            sent(s).put(new JSONObject().put("to", fc.getString("email")).put("subject", "KPI report").put("stores", stores));
            return success();
        });

        // A restaurant's yearly AUV figures, newest year first: [{storeId, AUVData:[...]}].
        s.route("POST", "/Stores/AUVData", r -> {
            if (AccountRoutes.bySession(s.data, r.header("SessionToken")) == null)
                return BackendServer.Response.status(401, "Credentials changed on server");
            JSONArray ids = r.json().getJSONArray("storeIds");
            JSONArray result = new JSONArray();
            for (int i = 0; i < ids.length(); i++) {
                List<JSONObject> years = new ArrayList<>();
                for (JSONObject auv : list(s, "auvData"))
                    if (auv.getInt("storeId") == ids.getInt(i))
                        years.add(auv);
                years.sort((a, b) -> b.optInt("year") - a.optInt("year"));
                result.put(new JSONObject().put("storeId", ids.getInt(i)).put("AUVData", new JSONArray(years)));
            }
            return BackendServer.Response.json(result);
        });

        // A restaurant's latest monthly key initiatives (empty fields when it has none).
        s.route("GET", "/GetLatestMonthlyKeyInitiative/{storeId}", r -> {
            if (AccountRoutes.bySession(s.data, r.header("SessionToken")) == null)
                return BackendServer.Response.status(401, "Credentials changed on server");
            int storeId = Integer.parseInt(r.params.get("storeId"));
            JSONObject latest = null;
            for (JSONObject ki : list(s, "keyInitiatives"))
                if (ki.getInt("storeId") == storeId && (latest == null
                        || ki.getInt("year") * 100 + ki.getInt("month") > latest.getInt("year") * 100 + latest.getInt("month")))
                    latest = ki;
            if (latest == null)
                return BackendServer.Response.json(new JSONObject().put("year", "").put("month", "").put("fields", new JSONArray()));
            return BackendServer.Response.json(new JSONObject().put("year", String.valueOf(latest.getInt("year")))
                    .put("month", String.valueOf(latest.getInt("month"))).put("fields", latest.getJSONArray("fields")));
        });
    }

    /** An evaluation as the app reads it, with the signatures uploaded for it. */
    static JSONObject withSignatures(BackendServer s, JSONObject evaluation) throws JSONException {
        JSONObject out = new JSONObject(evaluation.toString());
        JSONArray uploaded = s.data.optJSONArray("signatures");
        for (int i = 0; uploaded != null && i < uploaded.length(); i++) {
            JSONObject sig = uploaded.getJSONObject(i);
            if (!String.valueOf(evaluation.getInt("inspectionId")).equals(header(sig, "InspectionId")))
                continue;
            int type = Integer.parseInt(header(sig, "SignatureType"));
            String suffix = SUFFIXES[type];
            out.put("signatureId" + suffix, UPLOADED_SIGNATURE_IDS + i).put("signatureType" + suffix, type)
                    .put("signerTitle" + suffix, header(sig, "Title"))
                    .put("signerFirstName" + suffix, header(sig, "FirstName"))
                    .put("signerLastName" + suffix, header(sig, "LastName"));
            if (type == 0) {
                out.put("nowTraining", header(sig, "NowTraining")).put("nowNumberOfAttendees", number(sig, "NowNumberOfAttendees"));
            } else if (type == 1) {
                out.put("subExMenuConfig", flag(sig, "SubExMenuConfig")).put("goLive", flag(sig, "GoLive"))
                        .put("franchiseePresent", flag(sig, "FranchiseePresent"))
                        .put("goLiveEstimatedDate", header(sig, "GoLiveEstimatedDate"));
            } else if (type == 3) {
                out.put("guidebookUsed", flag(sig, "GuidebookUsed")).put("franchiseePresentForRally", flag(sig, "FranchiseePresentForRally"))
                        .put("followUpSheetProvided", flag(sig, "FollowUpSheetProvided"))
                        .put("numberOfAttendees", number(sig, "NumberOfAttendees"));
            } else if (type == 4) {
                out.put("freshFocusCoachGuided", flag(sig, "CoachingGuidesReviewedandProvided"))
                        .put("freshFocusNumberOfAttendees", number(sig, "CoachingGuidesNumberOfAttendees"));
            } else if (type == 6) {
                out.put("surveyNowTraining", header(sig, "NowTraining"))
                        .put("surveyNowTrainingNumberOfAttendees", number(sig, "NowNumberOfAttendees"));
            } else if (type == 10) {
                out.put("coachingSession", header(sig, "CoachingSession"))
                        .put("coachingSessionNumberOfAttendees", number(sig, "CoachingSessionNumberOfAttendees"));
            }
        }
        return out;
    }

    /** An uploaded signature's WG_ header, whatever case the server stored its name in ("" when absent). */
    static String header(JSONObject signature, String name) {
        for (Iterator<String> keys = signature.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (key.equalsIgnoreCase(name))
                return signature.optString(key, "");
        }
        return "";
    }

    static boolean flag(JSONObject signature, String name) {
        return Boolean.parseBoolean(header(signature, name));
    }

    static int number(JSONObject signature, String name) {
        try {
            return Integer.parseInt(header(signature, name));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static Date start(JSONObject evaluation) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(evaluation.getString("startInspection"));
    }

    /** A backslash path without empty parts: "\Reports\ToDo\\x.pdf" is "Reports\ToDo\x.pdf". */
    static String normalize(String path) {
        StringBuilder out = new StringBuilder();
        for (String part : path.split("\\\\"))
            if (!part.isEmpty())
                out.append(out.length() == 0 ? "" : "\\").append(part);
        return out.toString();
    }

    static JSONObject store(BackendServer s, int storeId) throws JSONException {
        for (JSONObject store : list(s, "stores"))
            if (store.getInt("storeId") == storeId)
                return store;
        return null;
    }

    static JSONObject fieldConsultant(BackendServer s, int fcId) throws JSONException {
        for (JSONObject fc : list(s, "fieldConsultants"))
            if (fc.getInt("fcId") == fcId)
                return fc;
        return null;
    }

    static JSONArray sent(BackendServer s) throws JSONException {
        if (!s.data.has("sentEmails"))
            s.data.put("sentEmails", new JSONArray());
        return s.data.getJSONArray("sentEmails");
    }

    static BackendServer.Response success() throws JSONException {
        return BackendServer.Response.json(new JSONObject().put("status", "Success").put("errorMessage", ""));
    }

    static BackendServer.Response failure(String message) throws JSONException {
        return BackendServer.Response.json(new JSONObject().put("status", "Failure").put("errorMessage", message));
    }

    static List<JSONObject> list(BackendServer s, String key) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        JSONArray array = s.data.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++)
            items.add(array.getJSONObject(i));
        return items;
    }
}
