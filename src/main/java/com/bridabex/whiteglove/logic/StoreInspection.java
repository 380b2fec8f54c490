/*
 * Loads store inspections from the server, falls back to a local JSON cache, and turns the JSON
 * into StoreInspection objects. Each object's signature slots and completion flag come from both
 * the server record and locally queued uploads. fetchMonthInspections computes a start date and
 * calls fetchStoreInspection for one store. fetchMonthAssignments gets one month's assignments for
 * an fcId, and both methods open a PhotoUploadStore and hand each store object to
 * parseInspections. Failures are recorded on the ErrorReporter passed in, while the method returns
 * null or a partial list, so callers check it. compareTo orders inspections newest first by
 * startTime.
 */
package com.bridabex.whiteglove.logic;

import android.content.Context;
import android.os.AsyncTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.common.ui.util.ActivityHelper;
import com.bridabex.whiteglove.core.ApiClient;
import com.bridabex.whiteglove.core.ErrorReporter;
import com.bridabex.whiteglove.database.PhotoUploadStore;

/**
 * Comparable is used raw, so compareTo casts its argument and throws ClassCastException for
 * anything that is not a StoreInspection.
 */
@SuppressWarnings("WeakerAccess")
public class StoreInspection implements Comparable {
    public int inspectionId;
    public String storeNumber;
    /**
     * date holds the offset-adjusted start day as yyyy-MM-dd, while startTime keeps the server's
     * unadjusted yyyy-MM-dd'T'HH:mm:ss text, which compareTo parses.
     */
    public String date;
    public String startTime;
    public String notes;
    public List<InspectionReport> reports;
    /**
     * This value is in minutes; parseInspections adds it to the parsed start time.
     */
    public int timeZoneOffset;
    public SignatureManager managerSignature;
    public SignatureManager franchiseeSignature;
    public SignatureManager rallySignature;
    public SignatureManager posSignature;
    public SignatureManager freshFocusSignature;
    public SignatureManager win4Signature;
    public SignatureManager surveySignature;
    public SignatureManager win5Signature;
    public SignatureManager reducedEvalSignature;
    public SignatureManager businessEvalSignature;
    public SignatureManager coachingSignature;

    /**
     * parseInspections sets this true when PhotoUploadStore holds a queued upload of any checked
     * type for this inspection.
     */
    public Boolean complete = false;
    /**
     * parseInspections fills managerSignature when this is 1 and franchiseeSignature when it is 2,
     * and may override it from the latest queued upload.
     */
    public int signatureType = 1;
    public String points;

    public int statusId;

    /**
     * parseInspections passes the store id as fcId and the store number as storeNumber; signature
     * slots stay null until the caller sets them.
     */
    public StoreInspection(int fcId, String storeNumber, String date, String startTime, int statusId, String notes, String points, List<InspectionReport> reports, int timeZoneOffset, int inspectionId) {
        this.inspectionId = inspectionId;
        this.storeNumber = storeNumber;
        this.date = date;
        this.startTime = startTime;
        this.statusId = statusId;
        this.notes = notes;
        this.points = points;
        this.reports = reports;
        this.timeZoneOffset = timeZoneOffset;
    }


    /**
     * Builds the path from the fcId saved in preferences and from fromDate, and appends
     * storeNumbers unencoded as a query string. Because fromDate is a replaceAll replacement
     * string, it must not contain '$' or '\'. Returns the body as a JSONArray, or null once a
     * failure is recorded on err.
     */
    JSONArray fetchInspectionsFromDate(String fromDate, Context ctx, ErrorReporter err, String storeNumbers) {
        try {
            WhiteGlovePreferences preferences = WhiteGlovePreferences.getInstance(ctx);
            ApiClient client = new ApiClient(ctx);

            String path = "/Stores/Inspections/fcId/{fcId}/fromDate/{fromDate}"
                .replaceAll(
                    Pattern.quote("{fcId}"),
                    Integer.toString(preferences.getFcId())
                )
                .replaceAll(Pattern.quote("{fromDate}"), fromDate);

            if (storeNumbers != null) {
                path += "?storeNumbers=" + storeNumbers;
            }

            // The returned reporter replaces the caller's reference, and its label is what
            // gets parsed below.
            err = client.get(path, err);

            // Returns before parsing whenever the client reported an error.
            if (err.hasError()) {
                return null;
            }

            return new JSONArray(err.label);
        } catch (Exception e) {
            // A label that is not a JSON array also ends up here; err by then may be the reporter
            // that client.get returned rather than the caller's.
            err.setError(e, "client", -1);
            return null;
        }
    }

    @Override
    public int compareTo(Object another) {
        // Both startTime strings must match yyyy-MM-dd'T'HH:mm:ss; if either is null or fails to
        // parse, the pair compares equal. Example: this at 10:00 and other at 09:00 on the same
        // day gives 1, negated to -1, so this sorts first.
        StoreInspection other = (StoreInspection) another;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

        try {
            Date date1 = format.parse(this.startTime);
            Date date2 = format.parse(other.startTime);
            // newest first
            return -Long.valueOf(date1.getTime()).compareTo(date2.getTime());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * When online, POSTs {storeIds:[sourceId], inspectionsSince:startDate}. Only the first object
     * of the response array is used; it is cached under opt and "history" and returned. Every
     * failure path returns null.
     */
    public JSONObject fetchStoreInspection(int sourceId, String opt, String startDate, Context ctx, ErrorReporter err, Boolean fetchLocalCached) {
        try {
            JsonCache cache = new JsonCache(ctx);
            // Checked up front so that both the offline path and a failed POST can fall back to
            // the last saved response for this opt.
            Boolean jsonCacheExists = cache.cacheExists(opt, "history", -1, -1);
            ApiClient client = new ApiClient(ctx);

            if (client.isOnline()) {
                JSONObject params = new JSONObject();
                JSONArray storeIds = new JSONArray();

                storeIds.put(0, sourceId);
                params.put("storeIds", storeIds);
                params.put("inspectionsSince", startDate);

                err = client.post("/Stores/Inspections", params, null, err);

                if (err.hasError()) {
                    // The fallback applies only when the caller allows it; err is reset so the
                    // cached result reaches callers without the client error.
                    if (jsonCacheExists && fetchLocalCached) {
                        err.reset();
                        return new JSONObject(cache.loadJson(opt, "history", -1, -1));
                    } else {
                        err.reset();
                        // err is reset and then given a user-facing message, and the method falls
                        // through to return null.
                        err.setMessage("Could not connect to the server and no data found in cache. Please try again later.");
                    }
                } else {
                    JSONArray jsonArray = client.parseArray(err);

                    // An empty array returns null without touching the cache, so an older cached
                    // response stays in place.
                    if (jsonArray.length() == 0) {
                        return null;
                    }

                    JSONObject jsonObject = jsonArray.getJSONObject(0);

                    cache.saveJson(jsonObject.toString(), opt, "history", -1, -1);

                    return jsonObject;
                }
            } else {
                if (jsonCacheExists && fetchLocalCached) {
                    return new JSONObject(cache.loadJson(opt, "history", -1, -1));
                } else {
                    err.reset();
                    err.setMessage("Could not connect to the server and no data found in cache. Please try again later.");
                }
            }
        } catch (Exception e) {
            err.setError(e, "client", -1);
        }

        return null;
    }

    public StoreInspection() {
    }

    public List<StoreInspection> fetchMonthInspections(int sourceId, String opt, Context ctx, AsyncTask<?, ?, ?> task, ErrorReporter err, Boolean fetchLocalCached) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

        // Start date: the last day of the current month is moved back one year, then set to day 1.
        // A call in month M of year Y therefore asks for inspections since the 1st of M in Y-1,
        // formatted MM/dd/yyyy.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);

        calendar.add(Calendar.YEAR, -1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        Date date = calendar.getTime();

        try {
            JSONObject result = this.fetchStoreInspection(sourceId, opt, dateFormat.format(date), ctx, err, fetchLocalCached);

            // The error is checked before result because fetchStoreInspection returns null both on
            // failure and for an empty response.
            if (err.hasError()) {
                return null;
            }

            if (result == null) {
                return null;
            }

            // Opened here and passed to parseInspections for the per-inspection upload lookups.
            PhotoUploadStore store = new PhotoUploadStore(ctx);
            store.open();

            return this.parseInspections(ctx, sourceId, opt, result, task, store);
        } catch (Exception e) {
            err.setError(e, "client", -1);
            return null;
        }
    }

    /**
     * Reads result's "inspection" array and builds one StoreInspection per entry, returning the
     * items built so far if task is cancelled. Entries whose offset-adjusted start falls after
     * this month's last second are skipped. A missing required key makes getString or getInt throw
     * JSONException, which aborts the whole parse.
     */
    List<StoreInspection> parseInspections(Context ctx, int sourceId, String opt, JSONObject result, AsyncTask<?, ?, ?> task, PhotoUploadStore store) throws JSONException {
        // keeps the previous value when a start time cannot be parsed
        Date parsedStartTime = new Date();
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat thatFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        // Upper bound for kept inspections: the last day of this month at 23:59:59 in the device
        // time zone.
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.set(Calendar.DAY_OF_MONTH, currentCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        currentCalendar.set(Calendar.HOUR_OF_DAY, 23);
        currentCalendar.set(Calendar.MINUTE, 59);
        currentCalendar.set(Calendar.SECOND, 59);

        Date currentDate = currentCalendar.getTime();

        List<StoreInspection> inspections = new ArrayList<>();
        JSONArray inspection = result.optJSONArray("inspection");

        // A missing array yields an empty list, not null.
        if (inspection == null) {
            return inspections;
        }

        // Like parsedStartTime, this carries over from the previous entry when parsing fails, and
        // stays null if the first entry fails.
        String parsedDate = null;
        for (int i = 0; i < inspection.length(); i++) {
            if (task != null && task.isCancelled()) {
                return inspections;
            }

            JSONObject innerJsonObject = inspection.getJSONObject(i);
            String startInspection = innerJsonObject.getString("startInspection");
            // optInt gives 0 when the key is absent, leaving the start time unshifted.
            int timeZoneOffset = innerJsonObject.optInt("timeZoneOffset");

            try {
                parsedStartTime = thatFormat.parse(startInspection);

                calendar.clear();
                calendar.setTime(parsedStartTime);

                // add offset
                calendar.add(Calendar.MINUTE, timeZoneOffset);
                calendar.setTimeZone(TimeZone.getDefault());

                // The shifted millis are written back into the same Date. Example: 10:00 with
                // timeZoneOffset -300 becomes 05:00, and a start at 02:00 with -300 moves to the
                // previous day's date.
                parsedStartTime.setTime(calendar.getTimeInMillis());

                parsedDate = dateFormat.format(parsedStartTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Keeps inspections up to the end of the current month and drops anything scheduled
            // later.
            if (parsedStartTime == null || parsedStartTime.after(currentDate)) {
                continue;
            }

            int statusId = innerJsonObject.getInt("inspectionStatusId");
            int inspectionId = innerJsonObject.getInt("inspectionId");

            String points = innerJsonObject.getString("points");

            JSONArray notes = innerJsonObject.optJSONArray("Notes");
            String notesText = "";

            // Each note, in array order, adds its date in brackets, a space, its description and a
            // newline onto notesText.
            if (notes != null && notes.length() > 0) {
                for (int ii = 0; ii < notes.length(); ii++) {
                    JSONObject noteJsonObject = notes.getJSONObject(ii);
                    String noteDate = noteJsonObject.getString("noteDate");
                    String description = noteJsonObject.getString("description");

                    notesText = ActivityHelper.appendTo(notesText, "[")
                        .append(noteDate)
                        .append("] ")
                        .append(description)
                        .append("\n")
                        .toString();
                }
            }

            JSONArray reports = innerJsonObject.optJSONArray("reports");
            List<InspectionReport> reportList = new ArrayList<>();

            if (reports != null && reports.length() > 0) {
                for (int ii = 0; ii < reports.length(); ii++) {
                    JSONObject reportJsonObject = reports.getJSONObject(ii);
                    String path = reportJsonObject.getString("path");
                    // The report path is built by starting from "Reports" and appending the server
                    // path.
                    path = ActivityHelper.newBuilder("Reports")
                            .append(path)
                            .toString();

                    int index = reportJsonObject.getInt("index");
                    String key = reportJsonObject.getString("key");

                    // Index 1 keeps the bare key; any other index is appended, so key "Audit" with
                    // index 3 becomes "Audit 3".
                    if (index != 1) {
                        key = key + " " + index;
                    }

                    reportList.add(new InspectionReport(inspectionId, path, key, ctx));
                }
            }

            StoreInspection downstreamInspection = new StoreInspection(sourceId, opt, parsedDate, startInspection, statusId, notesText, points, reportList, timeZoneOffset, inspectionId);

            // first signature
            int i2 = innerJsonObject.optInt("signatureId", -1);
            String title = innerJsonObject.optString("signerTitle");
            String fn2 = innerJsonObject.optString("signerFirstName");
            String ln2 = innerJsonObject.optString("signerLastName");

            // A missing signatureType reads as 0 before nextIndex. The value from nextIndex
            // decides which of the manager or franchisee slots gets the signer.
            int j = SignatureManager.nextIndex(innerJsonObject.optInt("signatureType"));

            downstreamInspection.signatureType = j;

            // Stored into the franchisee fields sent, goLive, pending and ownerName, read from
            // subExMenuConfig, goLive, franchiseePresent and goLiveEstimatedDate respectively.
            Boolean sent = innerJsonObject.optBoolean("subExMenuConfig");
            Boolean completed = innerJsonObject.optBoolean("goLive");
            Boolean pending = innerJsonObject.optBoolean("franchiseePresent");
            String ownerName = innerJsonObject.optString("goLiveEstimatedDate");

            // Used only by the manager slot; the survey block later reuses these variables with
            // its own keys.
            String trainingType = innerJsonObject.optString("nowTraining");
            int attendeeCount = innerJsonObject.optInt("nowNumberOfAttendees", -1);

            // At most one of the manager and franchisee slots gets the signer; the other gets an
            // empty SignatureManager, so neither is left null.
            if (j == 1) {
                SignatureManager manSig = new SignatureManager();
                manSig.signatureId = i2;
                manSig.parentId = inspectionId;
                manSig.storeNumber = title;
                manSig.firstName = fn2;
                manSig.lastName = ln2;
                manSig.mode = j;
                manSig.trainingType = trainingType;
                manSig.attendeeCount = attendeeCount;

                downstreamInspection.managerSignature = manSig;
            } else {
                downstreamInspection.managerSignature = new SignatureManager();
            }

            if (j == 2) {
                SignatureManager franSig = new SignatureManager();
                franSig.signatureId = i2;
                franSig.parentId = inspectionId;
                franSig.storeNumber = title;
                franSig.firstName = fn2;
                franSig.lastName = ln2;
                franSig.mode = j;
                franSig.sent = sent;
                franSig.goLive = completed;
                franSig.pending = pending;
                franSig.ownerName = ownerName;

                downstreamInspection.franchiseeSignature = franSig;
            } else {
                downstreamInspection.franchiseeSignature = new SignatureManager();
            }

            // Queued uploads of types 1 and 2 override the server: finding any marks the
            // inspection complete, and the first one after sorting by UploadScheduler's own
            // ordering decides the slot.
            UploadScheduler find1 = store.findLatest(sourceId, opt, inspectionId, 1);
            UploadScheduler find2 = store.findLatest(sourceId, opt, inspectionId, 2);

            List<UploadScheduler> findResults = new ArrayList<>();

            int uploadType;

            if (find1 != null) {
                findResults.add(find1);
            }

            if (find2 != null) {
                findResults.add(find2);
            }

            if (findResults.size() != 0) {
                Collections.sort(findResults);

                downstreamInspection.complete = true;

                uploadType = findResults.get(0).uploadType;

                // uploadType 1 empties franchiseeSignature and selects type 1, while 2 empties
                // managerSignature and selects type 2. Any other value leaves both slots as the
                // server set them.
                if (uploadType == 1) {
                    downstreamInspection.franchiseeSignature = new SignatureManager();
                    downstreamInspection.signatureType = 1;
                } else if (uploadType == 2) {
                    downstreamInspection.managerSignature = new SignatureManager();
                    downstreamInspection.signatureType = 2;
                }
            }

            // Type 4 only marks completion; no signature slot here is tied to it.
            UploadScheduler find3 = store.findLatest(sourceId, opt, inspectionId, 4);

            if (find3 != null) {
                downstreamInspection.complete = true;
            }

            // rally stuff
            int i3 = innerJsonObject.optInt("signatureIdRally", -1);

            // From here on, each block reassigns j, i3, title, fn2 and ln2 before using them, so
            // the blocks stay independent only while that holds. b0 and b1 are used by rally
            // alone, while b2 and i4 are reused by fresh focus.
            j = SignatureManager.nextIndex(innerJsonObject.optInt("signatureTypeRally"));

            title = innerJsonObject.optString("signerTitleRally");
            fn2 = innerJsonObject.optString("signerFirstNameRally");
            ln2 = innerJsonObject.optString("signerLastNameRally");

            Boolean b0 = innerJsonObject.optBoolean("guidebookUsed");
            Boolean b1 = innerJsonObject.optBoolean("franchiseePresentForRally");
            Boolean b2 = innerJsonObject.optBoolean("followUpSheetProvided");
            // -1 when absent, as with the other attendee counts.
            int i4 = innerJsonObject.optInt("numberOfAttendees", -1);

            SignatureManager rallySig = new SignatureManager();
            rallySig.signatureId = i3;
            rallySig.parentId = inspectionId;
            rallySig.storeNumber = title;
            rallySig.firstName = fn2;
            rallySig.lastName = ln2;
            rallySig.mode = j;
            rallySig.guidebookUsed = b0;
            rallySig.franchiseePresentForRally = b1;
            rallySig.followUpSheetProvided = b2;
            rallySig.numberOfAttendees = i4;

            downstreamInspection.rallySignature = rallySig;

            // Rally uses upload type 3, checked after type 4. Each later block checks its own
            // type: POS 5, fresh focus 6, Win4 7, survey 8, Win5 9, reduced eval 10, business eval
            // 11.
            find3 = store.findLatest(sourceId, opt, inspectionId, 3);

            if (find3 != null) {
                downstreamInspection.complete = true;
            }

            // pos stuff
            i3 = innerJsonObject.optInt("signatureIdPOS", -1);
            j = SignatureManager.nextIndex(innerJsonObject.optInt("signatureTypePOS"));
            title = innerJsonObject.optString("signerTitlePOS");
            fn2 = innerJsonObject.optString("signerFirstNamePOS");
            ln2 = innerJsonObject.optString("signerLastNamePOS");

            SignatureManager posSig = new SignatureManager();
            posSig.signatureId = i3;
            posSig.parentId = inspectionId;
            posSig.storeNumber = title;
            posSig.firstName = fn2;
            posSig.lastName = ln2;
            posSig.mode = j;

            downstreamInspection.posSignature = posSig;

            find3 = store.findLatest(sourceId, opt, inspectionId, 5);
            if (find3 != null) {
                downstreamInspection.complete = true;
            }

            /* fresh focus */
            i3 = innerJsonObject.optInt("signatureIdFreshFocus", -1);
            j = SignatureManager.nextIndex(innerJsonObject.optInt("signatureTypeFreshFocus"));
            title = innerJsonObject.optString("signerTitleFreshFocus");
            fn2 = innerJsonObject.optString("signerFirstNameFreshFocus");
            ln2 = innerJsonObject.optString("signerLastNameFreshFocus");

            // b2 is reassigned to freshFocusCoachGuided, so the rally value does not leak into
            // fresh focus.
            b2 = innerJsonObject.optBoolean("freshFocusCoachGuided");

            i4 = innerJsonObject.optInt("freshFocusNumberOfAttendees", -1);

            SignatureManager freshFocusSig = new SignatureManager();
            freshFocusSig.signatureId = i3;
            freshFocusSig.parentId = inspectionId;
            freshFocusSig.storeNumber = title;
            freshFocusSig.firstName = fn2;
            freshFocusSig.lastName = ln2;
            freshFocusSig.mode = j;
            freshFocusSig.freshFocusCoachGuided = b2;
            freshFocusSig.freshFocusNumberOfAttendees = i4;

            downstreamInspection.freshFocusSignature = freshFocusSig;
            find3 = store.findLatest(sourceId, opt, inspectionId, 6);

            if (find3 != null) {
                downstreamInspection.complete = true;
            }

            /* win4training */
            i3 = innerJsonObject.optInt("signatureIdWin4Training", -1);
            j = SignatureManager.nextIndex(innerJsonObject.optInt("signatureTypeWin4Training"));
            title = innerJsonObject.optString("signerTitleWin4Training");
            fn2 = innerJsonObject.optString("signerFirstNameWin4Training");
            ln2 = innerJsonObject.optString("signerLastNameWin4Training");

            SignatureManager win4Sig = new SignatureManager();
            win4Sig.signatureId = i3;
            win4Sig.parentId = inspectionId;
            win4Sig.storeNumber = title;
            win4Sig.firstName = fn2;
            win4Sig.lastName = ln2;
            win4Sig.mode = j;

            downstreamInspection.win4Signature = win4Sig;

            find3 = store.findLatest(sourceId, opt, inspectionId, 7);

            if (find3 != null) {
                downstreamInspection.complete = true;
            }

            /* survey */

            i3 = innerJsonObject.optInt("signatureIdSurvey", -1);
            j = SignatureManager.nextIndex(innerJsonObject.optInt("signatureTypeSurvey"));
            title = innerJsonObject.optString("signerTitleSurvey");
            fn2 = innerJsonObject.optString("signerFirstNameSurvey");
            ln2 = innerJsonObject.optString("signerLastNameSurvey");

            // These overwrite the manager's trainingType and attendeeCount, which the manager slot
            // has already copied.
            trainingType = innerJsonObject.optString("surveyNowTraining");
            attendeeCount = innerJsonObject.optInt("surveyNowTrainingNumberOfAttendees", -1);

            SignatureManager surveySig = new SignatureManager();
            surveySig.signatureId = i3;
            surveySig.parentId = inspectionId;
            surveySig.storeNumber = title;
            surveySig.firstName = fn2;
            surveySig.lastName = ln2;
            surveySig.mode = j;
            surveySig.trainingType = trainingType;
            surveySig.attendeeCount = attendeeCount;

            downstreamInspection.surveySignature = surveySig;

            find3 = store.findLatest(sourceId, opt, inspectionId, 8);

            if (find3 != null) {
                downstreamInspection.complete = true;
            }

            /* win5training */
            i3 = innerJsonObject.optInt("signatureIdWin5Training", -1);
            j = SignatureManager.nextIndex(innerJsonObject.optInt("signatureTypeWin5Training"));
            title = innerJsonObject.optString("signerTitleWin5Training");
            fn2 = innerJsonObject.optString("signerFirstNameWin5Training");
            ln2 = innerJsonObject.optString("signerLastNameWin5Training");

            SignatureManager win5Sig = new SignatureManager();
            win5Sig.signatureId = i3;
            win5Sig.parentId = inspectionId;
            win5Sig.storeNumber = title;
            win5Sig.firstName = fn2;
            win5Sig.lastName = ln2;
            win5Sig.mode = j;

            downstreamInspection.win5Signature = win5Sig;

            find3 = store.findLatest(sourceId, opt, inspectionId, 9);

            if (find3 != null) {
                downstreamInspection.complete = true;
            }


            /* reduced eval */
            SignatureManager reducedEvalSig = new SignatureManager();

            // From here the blocks read JSON straight into the fields instead of through the
            // shared locals.
            reducedEvalSig.signatureId = innerJsonObject.optInt("signatureIdReducedEval", -1);
            reducedEvalSig.parentId = inspectionId;
            reducedEvalSig.storeNumber = innerJsonObject.optString("signerTitleReducedEval");
            reducedEvalSig.firstName = innerJsonObject.optString("signerFirstNameReducedEval");
            reducedEvalSig.lastName = innerJsonObject.optString("signerLastNameReducedEval");
            reducedEvalSig.mode = SignatureManager.nextIndex(innerJsonObject.optInt("signatureTypeReducedEval"));

            downstreamInspection.reducedEvalSignature = reducedEvalSig;

            find3 = store.findLatest(sourceId, opt, inspectionId, 10);

            if (find3 != null) {
                downstreamInspection.complete = true;
            }


            /* business eval */
            SignatureManager businessEvalSig = new SignatureManager();

            businessEvalSig.signatureId = innerJsonObject.optInt("signatureIdBusinessEval", -1);
            businessEvalSig.parentId = inspectionId;
            businessEvalSig.storeNumber = innerJsonObject.optString("signerTitleBusinessEval");
            businessEvalSig.firstName = innerJsonObject.optString("signerFirstNameBusinessEval");
            businessEvalSig.lastName = innerJsonObject.optString("signerLastNameBusinessEval");
            businessEvalSig.mode = SignatureManager.nextIndex(innerJsonObject.optInt("signatureTypeBusinessEval"));

            downstreamInspection.businessEvalSignature = businessEvalSig;

            find3 = store.findLatest(sourceId, opt, inspectionId, 11);
            if (find3 != null) {
                downstreamInspection.complete = true;
            }


            /* coaching session */
            SignatureManager coachingSessionSig = new SignatureManager();

            // The coaching block checks no upload type, so it never changes complete; statusCode
            // takes coachingSessionNumberOfAttendees, or -1 when it is absent.
            coachingSessionSig.signatureId = innerJsonObject.optInt("signatureIdCoaching", -1);
            coachingSessionSig.parentId = inspectionId;
            coachingSessionSig.storeNumber = innerJsonObject.optString("signerTitleCoaching");
            coachingSessionSig.firstName = innerJsonObject.optString("signerFirstNameCoaching");
            coachingSessionSig.lastName = innerJsonObject.optString("signerLastNameCoaching");
            coachingSessionSig.mode = SignatureManager.nextIndex(innerJsonObject.optInt("signatureTypeCoaching"));
            coachingSessionSig.sessionDate = innerJsonObject.optString("coachingSession");
            coachingSessionSig.statusCode = innerJsonObject.optInt("coachingSessionNumberOfAttendees", -1);

            downstreamInspection.coachingSignature = coachingSessionSig;

            inspections.add(downstreamInspection);
        }

        return inspections;
    }

    /**
     * GETs one month's assignments for fcId, year and month. Each element must carry storeId,
     * storeNumber and its own "inspection" array, and is passed whole to parseInspections, with
     * results from all stores concatenated in response order.
     */
    public List<StoreInspection> fetchMonthAssignments(int fcId, int year, int month, Context ctx, AsyncTask<?, ?, ?> task, ErrorReporter err) {
        List<StoreInspection> out = new ArrayList<>();

        try {
            ApiClient client = new ApiClient(ctx);

            String path = "/FieldConsultant/MonthAssignments/{fcId}/{year}/{month}"
                .replaceAll(
                    Pattern.quote("{fcId}"),
                    Integer.toString(fcId)
                )
                .replaceAll(Pattern.quote("{year}"), Integer.toString(year))
                .replaceAll(Pattern.quote("{month}"), Integer.toString(month))
            ;

            err = client.get(path, err);

            // The label is parsed as the response body; if it is not a JSON array, the
            // JSONException is recorded by the catch below.
            JSONArray monthAssignments = new JSONArray(err.label);

            PhotoUploadStore store = new PhotoUploadStore(ctx);
            store.open();

            for (int i = 0; i < monthAssignments.length(); i++) {
                if (task != null && task.isCancelled()) {
                    // Cancellation returns what earlier stores produced, plus whatever
                    // parseInspections returned for the current store before it also stopped.
                    return out;
                }

                JSONObject storeJsonObject = monthAssignments.getJSONObject(i);
                int sourceId = storeJsonObject.getInt("storeId");
                String opt = storeJsonObject.getString("storeNumber");

                out.addAll(this.parseInspections(ctx, sourceId, opt, storeJsonObject, task, store));
            }

        } catch (Exception e) {
            err.setError(e, "client", -1);
        }

        // After an exception the list collected so far is still returned, with the failure
        // recorded on err.
        return out;
    }
}
