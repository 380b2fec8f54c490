/*
 * Downloads per-restaurant JSON from the server, stores each object as an encrypted file in a
 * month-keyed cache directory, and reads it back on demand. sync() runs a fixed series of phases.
 * First it fetches calendars and store lists for the user's roles and replaces the local activity
 * table. It then caches partial store info and inspection history for the assigned stores. Only
 * when a progress listener is attached does it go on to download reports, KPI, AUV, attributes,
 * comments, waivers, invoices and leases for the calendar stores. Each saved object passes through
 * saveArray and saveJson, which encrypt it, and loadJson decrypts it. The static flags and lock
 * are shared by every instance, and cancellation or connection errors re-arm a 15-minute retry
 * alarm.
 */
package com.bridabex.whiteglove.logic;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridabex.whiteglove.ImageUtils;
import com.bridabex.whiteglove.WhiteGloveApp;
import com.bridabex.whiteglove.core.ApiClient;
import com.bridabex.whiteglove.core.ErrorReporter;
import com.bridabex.whiteglove.database.AvailableActivityStore;
import com.bridabex.whiteglove.bl.applevelreceivers.JsonCacheSyncReceiver;
import com.bridabex.whiteglove.bl.calendar.TextHelper;

import app.common.ui.util.ActivityHelper;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonCache {
    /**
     * Shared by all instances so the plaintext write, encrypt, delete sequence in saveJson and the
     * decrypt, read, delete sequence in loadJson never interleave on the same temporary path.
     */
    static Object lock = new Object();
    /**
     * Set true at the start of sync and reset in its finally block, so it is false again after
     * every exit from the try, including early returns.
     */
    public static Boolean syncing = false;
    /**
     * Only read in this class. Every fetch phase, loop step, saveArray and partition checks it,
     * and the sync phases reschedule a sync in 15 minutes before returning.
     */
    public static Boolean cancelled = false;

    /**
     * Stays null until ensureCacheDir runs while external storage is writable. After that it is
     * never recomputed.
     */
    public File cacheDir = null;
    /**
     * An empty value means no progress listener. broadcastStatus then sends nothing, sync skips
     * the second group of data, and sync may bail out when uploads are pending. It must be
     * assigned before sync or broadcastStatus, because both call equals on it.
     */
    public String identifier;
    Context context;
    TextHelper fileStore;
    SessionManager fileCipher;

    /**
     * Distinct store numbers taken from the partial_store_info objects saved through saveArray. It
     * is cleared at the start of each sync.
     */
    List<String> partialStoreNumbers = new ArrayList<>();

    public JsonCache(Context con) {
        context = con;
        fileStore = new TextHelper();
        ensureCacheDir();
        fileCipher = new SessionManager(con);
    }

    /**
     * Builds "[id_]month_type.json", where the month part is currentMonthKey() only when both m
     * and y are -1, and "m_y" otherwise. For example, id "1234", type "kpi" and both -1 in month 3
     * of year Y give "1234_Y_3_kpi.json". m 5 with y Y gives "1234_5_Y_kpi.json", with the month
     * first. An empty id leaves off the prefix.
     */
    private String buildFileName(String id, String type, int m, int y) {
        String monthString = "";
        if (m == -1 && y == -1) {
            monthString = currentMonthKey();
        } else {
            monthString = m + "_" + y;
        }
        return ((id.equals("") == false ? ActivityHelper.concat(id, "_") : "") + monthString + "_" + type + ".json");
    }

    /**
     * Errors from each fetch are left on the caller's reporter and checked with handleError, and
     * the first error broadcasts type 1 and ends the sync. The month key is stored only when every
     * phase finishes, so a sync that stopped partway leaves the key unchanged. Any exception not
     * caught inside is recorded on the reporter and in preferences.
     */
    public void sync(ErrorReporter reporter) {
        WhiteGlovePreferences prefs = WhiteGlovePreferences.getInstance(context.getApplicationContext());
        try {
            syncing = true;
            prefs.setJsonCacheSyncError("");
            String userRole = "";
            ensureCacheDir();

            // Without writable storage or a cache directory nothing can be saved, so the sync ends
            // after the completion hook without recording the month.
            if (!ImageUtils.isExternalStorageWritable(context) || this.cacheDir == null) {
                onSyncComplete();
                return;
            }

            // An fcId of -1 stops the sync with no broadcast and no completion hook.
            if (prefs.getFcId() == -1) {
                return;
            }

            // A sync with no listener is skipped when uploads are pending and the user has not
            // allowed background syncing.
            if (this.identifier.equals("")) {
                //No progress listener
                if (prefs.isUploadsPending() && !prefs.getSyncInBckg()) {
                    //We have pending uploads and they do not want to sync in background - skip it
                    onSyncComplete();
                    return;
                }
            }

            if (!this.cacheDir.exists()) {
                this.cacheDir.mkdirs();
            }

            // When the last completed sync was in another month, the whole cache is wiped,
            // including the activity table and report files. clearCache empties the stored key, so
            // until a sync completes, each later sync clears the cache again.
            String cachedMonth = prefs.getJsonMonthLastCache();
            if (!cachedMonth.equals(currentMonthKey())) {
                clearCache();
            }

            // storeNumbers collects the deduplicated calendar stores and feeds the listener-only
            // phases. dlist collects the role store lists and feeds partial info and history.
            partialStoreNumbers.clear();
            ArrayList<String> storeNumbers = new ArrayList();

            Calendar calendar = Calendar.getInstance();
            // Broadcast types used here are 0 for progress text, 1 for an error message and 2 for
            // completion.
            broadcastStatus(0, "Calendar");
            if (cancelled) {
                scheduleSync(1000 * 60 * 15);
                return;
            }

            // The application object must be a WhiteGloveApp for this cast to succeed.
            WhiteGloveApp wgApp = (WhiteGloveApp) context.getApplicationContext();
            List<String> roles = wgApp.getCachedIds();
            // DA with MUO loads both roles, and FIELDCONSULTANT with DISTRICTMANAGER loads both.
            // Any other combination uses the session role alone. A user holding all four IDs
            // matches the DA branch first, so only DA and MUO are loaded.
            boolean hasDA = roles.contains("DA");
            if (hasDA && roles.contains("MUO")) {
                userRole = "DA";
                // Each call also saves that role's calendar JSON under calendarKey(role) before
                // collecting store numbers.
                addCalendarStores(calendar, userRole, storeNumbers, reporter);
                if (handleError(reporter) == true) {
                    broadcastStatus(1, reporter.getMessage());
                    return;
                }
                userRole = "MUO";
                addCalendarStores(calendar, userRole, storeNumbers, reporter);
                if (handleError(reporter) == true) {
                    broadcastStatus(1, reporter.getMessage());
                    return;
                }
            } else {
                boolean hasFC = roles.contains("FIELDCONSULTANT");
                if (hasFC && roles.contains("DISTRICTMANAGER")) {
                    userRole = "FIELDCONSULTANT";
                    addCalendarStores(calendar, userRole, storeNumbers, reporter);
                    if (handleError(reporter) == true) {
                        broadcastStatus(1, reporter.getMessage());
                        return;
                    }
                    userRole = "DISTRICTMANAGER";
                    addCalendarStores(calendar, userRole, storeNumbers, reporter);
                    if (handleError(reporter) == true) {
                        broadcastStatus(1, reporter.getMessage());
                        return;
                    }
                } else {
                    userRole = prefs.getSessionRole();
                    addCalendarStores(calendar, userRole, storeNumbers, reporter);
                    if (handleError(reporter) == true) {
                        broadcastStatus(1, reporter.getMessage());
                        return;
                    }
                }
            }
            // The role selection is repeated here to build the store list from the stores-by-fc
            // request.
            ArrayList<String> dlist = new ArrayList<String>();
            if (hasDA && roles.contains("MUO")) {
                userRole = "DA";
                addStoresFrom(dlist, reporter, userRole);
                if (handleError(reporter) == true) {
                    broadcastStatus(1, reporter.getMessage());
                    return;
                }
                userRole = "MUO";
                addStoresFrom(dlist, reporter, userRole);
                if (handleError(reporter) == true) {
                    broadcastStatus(1, reporter.getMessage());
                    return;
                }
            } else {
                boolean hasFC = roles.contains("FIELDCONSULTANT");
                if (hasFC && roles.contains("DISTRICTMANAGER")) {
                    userRole = "FIELDCONSULTANT";
                    addStoresFrom(dlist, reporter, userRole);
                    if (handleError(reporter) == true) {
                        broadcastStatus(1, reporter.getMessage());
                        return;
                    }
                    userRole = "DISTRICTMANAGER";
                    addStoresFrom(dlist, reporter, userRole);
                    if (handleError(reporter) == true) {
                        broadcastStatus(1, reporter.getMessage());
                        return;
                    }
                } else {
                    userRole = prefs.getSessionRole();
                    addStoresFrom(dlist, reporter, userRole);
                    if (handleError(reporter) == true) {
                        broadcastStatus(1, reporter.getMessage());
                        return;
                    }
                }
            }

            // Requests go out in batches of at most 10 stores. For example, 23 stores become
            // batches of 10, 10 and 3. sp comes from the calendar stores and ds from the role
            // store lists.
            List<List<String>> sp = partition(storeNumbers, 10);
            List<List<String>> ds = partition(dlist, 10);

            broadcastStatus(0, "User Assigned Activities");
            // The loaded activities replace the whole AvailableActivityStore table.
            Activity2 activity = new Activity2();
            ArrayList<Activity2> availableActivities = activity.loadActivities(context, reporter);
            if (handleError(reporter) == true) {
                broadcastStatus(1, reporter.getMessage());
                return;
            }

            try {
                AvailableActivityStore store = new AvailableActivityStore(context);
                store.open();
                store.replaceAll(availableActivities);
            } catch (Exception e) {
                reporter.setMessage("Error inserting Activities: " + e.getMessage());
                prefs.setJsonCacheSyncError(reporter.getMessage());
                broadcastStatus(1, reporter.getMessage());
                return;
            }

            broadcastStatus(0, "Restaurants Profile Info");
            if (cancelled) {
                scheduleSync(1000 * 60 * 15);
                return;
            }
            // Partial store info is fetched for the current month, one batch at a time. Each
            // object is saved under its "Number" field.
            for(List<String> ln : ds) {
                if (cancelled) {
                    scheduleSync(1000 * 60 * 15);
                    return;
                }
                JSONArray psi = new Store2().fetchPartialStoreInfo((calendar.get(Calendar.MONTH)) + 1, calendar.get(Calendar.YEAR), context, reporter, false, android.text.TextUtils.join(",", ln), null);
                if (handleError(reporter) == true) {
                    broadcastStatus(1, reporter.getMessage());
                    return;
                }
                saveArray(psi, "Number", "partial_store_info", -1, -1);
            }

            StoreInspection si = new StoreInspection();
            SimpleDateFormat sdir = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            // The date moves to day 1 of the month three months back, and Calendar.add carries
            // across the year. From month 2, for example, it lands on day 1 of month 11 of the
            // previous year. This mutation persists until the invoices phase moves it forward
            // again.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.add(Calendar.MONTH, -3);
            Date d = calendar.getTime();

            broadcastStatus(0, "Restaurants Evaluation History");
            if (cancelled) {
                scheduleSync(1000 * 60 * 15);
                return;
            }
            // History is saved per store from the same start date, one file per "storeNumber".
            for(List<String> ln : ds) {
                if (cancelled) {
                    scheduleSync(1000 * 60 * 15);
                    return;
                }
                JSONArray insp = si.fetchInspectionsFromDate(sdir.format(d), context, reporter, android.text.TextUtils.join(",", ln));
                if (handleError(reporter) == true) {
                    broadcastStatus(1, reporter.getMessage());
                    return;
                }
                saveArray(insp, "storeNumber", "history", -1, -1);
            }

            // The remaining data is only cached when a progress listener is attached
            if (this.identifier.equals("") == false) {
                // Inspections are fetched again for the calendar stores only to locate reports.
                // This array is not saved.
                for(List<String> ln : sp) {
                    if (cancelled) {
                        scheduleSync(1000 * 60 * 15);
                        return;
                    }
                    JSONArray insp = si.fetchInspectionsFromDate(sdir.format(d), context, reporter, android.text.TextUtils.join(",", ln));
                    if (handleError(reporter) == true) {
                        broadcastStatus(1, reporter.getMessage());
                        return;
                    }
                    broadcastStatus(0, "Evaluation Reports");
                    // insp_sdf parses startInspection values with "+0000" appended, treating them
                    // as UTC. csdf renders "Month yyyy" for the status text. On a parse failure,
                    // dateRep keeps its earlier value, or null on the first inspection.
                    SimpleDateFormat insp_sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
                    SimpleDateFormat csdf = new SimpleDateFormat("MMMM yyyy", Locale.US);
                    String dateRep = null;
                    for(int i = 0; i < insp.length(); i++) {
                        if (cancelled) {
                            scheduleSync(1000 * 60 * 15);
                            return;
                        }
                        JSONObject insq = insp.getJSONObject(i);
                        String store = insq.getString("storeNumber");
                        JSONArray insAr = insq.optJSONArray("inspection");
                        if (insAr == null || insAr.length() == 0) {
                            continue;
                        }
                        // Only one report is downloaded per restaurant
                        int total = 0;
                        // Inspections without reports do not count, so the report downloaded is
                        // the first report of the first inspection that has any. The loop stops
                        // once total reaches 1.
                        for(int v = 0; v < insAr.length(); v++) {
                            if (cancelled) {
                                scheduleSync(1000 * 60 * 15);
                                return;
                            }
                            if (total == 1) {
                                break;
                            }
                            JSONObject ins = insAr.getJSONObject(v);
                            int id = ins.getInt("inspectionId");
                            String dateString = ins.getString("startInspection");
                            Date date = null;
                            try {
                                date = insp_sdf.parse(dateString + "+0000");
                                dateRep = csdf.format(date);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            broadcastStatus(0, "Evaluation Report for " + dateRep + " for Restaurant #" + store);
                            JSONArray reportsAr = ins.optJSONArray("reports");
                            if (reportsAr != null && reportsAr.length() > 0) {
                                total++;
                                JSONObject report = reportsAr.getJSONObject(0);
                                // The cached report name is "Reports" followed by the report's
                                // path.
                                String reportName = "Reports" + report.getString("path");
                                InspectionReport insReport = new InspectionReport(id, reportName, "cached", context);
                                insReport.downloadReport(null, reporter);
                                if (reporter.hasError() == true) {
                                    // A 404 is tolerated: the reporter is reset and the next
                                    // restaurant is processed, and the inspection still counts
                                    // toward total. Any other error ends the sync.
                                    if (reporter.errorCode != 404) {
                                        handleError(reporter);
                                        broadcastStatus(1, reporter.getMessage());
                                        return;
                                    }
                                    reporter.reset();
                                } else {
                                    //Encrypt it for use
                                    if (insReport.reportFile.exists()) {
                                        // Only the encrypted copy is kept. The downloaded
                                        // plaintext file is deleted right after encryption.
                                        fileCipher.encryptFile(insReport.reportFile.getAbsolutePath(), insReport.encryptedFile.getAbsolutePath());
                                        insReport.reportFile.delete(); //Remove from device
                                    }
                                }
                            }
                        }
                    }
                }

                broadcastStatus(0, "Restaurants KPI Data");
                if (cancelled) {
                    scheduleSync(1000 * 60 * 15);
                    return;
                }
                // KPI and AUV data both come from one AuvReport instance, and each is saved per
                // "storeNumber".
                AuvReport auvReport = new AuvReport();
                for(List<String> ln : sp) {
                    if (cancelled) {
                        scheduleSync(1000 * 60 * 15);
                        return;
                    }
                    JSONArray kpi = auvReport.fetchKeyInitiatives(context, reporter, android.text.TextUtils.join(",", ln));
                    if (handleError(reporter) == true) {
                        broadcastStatus(1, reporter.getMessage());
                        return;
                    }
                    saveArray(kpi, "storeNumber", "kpi", -1, -1);
                }

                broadcastStatus(0, "Restaurants AUV Data");
                if (cancelled) {
                    scheduleSync(1000 * 60 * 15);
                    return;
                }
                for(List<String> ln : sp) {
                    if (cancelled) {
                        scheduleSync(1000 * 60 * 15);
                        return;
                    }
                    JSONArray auv = auvReport.fetchAuvData(context, reporter, android.text.TextUtils.join(",", ln));
                    if (handleError(reporter) == true) {
                        broadcastStatus(1, reporter.getMessage());
                        return;
                    }
                    saveArray(auv, "storeNumber", "auv", -1, -1);
                }

                StoreAttributes sa = new StoreAttributes();
                broadcastStatus(0, "Restaurants Attributes");
                if (cancelled) {
                    scheduleSync(1000 * 60 * 15);
                    return;
                }
                for(List<String> ln : sp) {
                    if (cancelled) {
                        scheduleSync(1000 * 60 * 15);
                        return;
                    }
                    JSONArray attr = sa.fetchStoreAttributes(context, reporter, android.text.TextUtils.join(",", ln));
                    if (handleError(reporter) == true) {
                        broadcastStatus(1, reporter.getMessage());
                        return;
                    }
                    saveArray(attr, "storeNumber", "attributes", -1, -1);
                }

                CustomerComments cc = new CustomerComments();
                broadcastStatus(0, "Restaurants Customer Comments");
                if (cancelled) {
                    scheduleSync(1000 * 60 * 15);
                    return;
                }
                for(List<String> ln : sp) {
                    if (cancelled) {
                        scheduleSync(1000 * 60 * 15);
                        return;
                    }
                    JSONArray ccs = cc.fetchComments(context, reporter, android.text.TextUtils.join(",", ln));
                    if (handleError(reporter) == true) {
                        broadcastStatus(1, reporter.getMessage());
                        return;
                    }
                    saveArray(ccs, "storeNumber", "comments", -1, -1);
                }
                broadcastStatus(0, "Restaurants Customer Comments Details");
                if (cancelled) {
                    scheduleSync(1000 * 60 * 15);
                    return;
                }
                for(List<String> ln : sp) {
                    if (cancelled) {
                        scheduleSync(1000 * 60 * 15);
                        return;
                    }
                    JSONArray ccs = cc.fetchCommentsSummary(context, reporter, android.text.TextUtils.join(",", ln));
                    if (handleError(reporter) == true) {
                        broadcastStatus(1, reporter.getMessage());
                        return;
                    }
                    saveArray(ccs, "storeNumber", "comments_summary", -1, -1);
                }

                broadcastStatus(0, "Restaurants Waivers");
                if (cancelled) {
                    scheduleSync(1000 * 60 * 15);
                    return;
                }
                for(List<String> ln : sp) {
                    if (cancelled) {
                        scheduleSync(1000 * 60 * 15);
                        return;
                    }
                    // A failed request is recorded on the caller's reporter, a bad reply on the response
                    ErrorReporter response = reporter;
                    JSONArray list = null;
                    try {
                        WhiteGlovePreferences fcPrefs = WhiteGlovePreferences.getInstance(context);
                        ApiClient client = new ApiClient(context);
                        // Pattern.quote makes the braces literal for replaceAll. For example, fcId
                        // 42 with batch 1,2 gives "/StoreWaivers/fcId/42?storeNumbers=1,2".
                        String url = "/StoreWaivers/fcId/{fcId}".replaceAll(Pattern.quote("{fcId}"), Integer.toString(fcPrefs.getFcId()));
                        if (ln != null) {
                            url += "?storeNumbers=" + android.text.TextUtils.join(",", ln);
                        }
                        response = client.get(url, reporter);
                        if (response.hasError() == false) {
                            JSONObject jo = new JSONObject(response.label);
                            list = jo.getJSONArray("waivers");
                        }
                    } catch (Exception ex) {
                        response.setError(ex, "client", -1);
                    }
                    // Only the caller's reporter is checked here.
                    if (handleError(reporter) == true) {
                        broadcastStatus(1, reporter.getMessage());
                        return;
                    }
                    saveArray(list, "storeNumber", "waivers", -1, -1);
                }

                broadcastStatus(0, "Restaurants Invoices");
                if (cancelled) {
                    scheduleSync(1000 * 60 * 15);
                    return;
                }
                // Adding 3 months back undoes the earlier shift, so invoices are requested for the
                // current year and 1-based month.
                calendar.add(Calendar.MONTH, 3);
                InvoiceSummary is = new InvoiceSummary();
                for(List<String> ln : sp) {
                    if (cancelled) {
                        scheduleSync(1000 * 60 * 15);
                        return;
                    }
                    JSONArray invoices = is.getInvoices(context, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, reporter, android.text.TextUtils.join(",", ln));
                    if (handleError(reporter) == true) {
                        broadcastStatus(1, reporter.getMessage());
                        return;
                    }
                    saveArray(invoices, "storeNumber", "invoices", -1, -1);
                }

                broadcastStatus(0, "Restaurants Lease Data");
                if (cancelled) {
                    scheduleSync(1000 * 60 * 15);
                    return;
                }
                for(List<String> ln : sp) {
                    if (cancelled) {
                        scheduleSync(1000 * 60 * 15);
                        return;
                    }
                    // A failed request is recorded on the caller's reporter, a bad reply on the response
                    ErrorReporter response = reporter;
                    JSONArray list = null;
                    try {
                        WhiteGlovePreferences fcPrefs = WhiteGlovePreferences.getInstance(context);
                        ApiClient client = new ApiClient(context);
                        // The leases request is built the same way as the waivers one, and the
                        // "leases" array is saved per "storeNumber".
                        String url = "/LeasesInfo/fcId/{fcId}".replaceAll(Pattern.quote("{fcId}"), Integer.toString(fcPrefs.getFcId()));
                        if (ln != null) {
                            url += "?storeNumbers=" + android.text.TextUtils.join(",", ln);
                        }
                        response = client.get(url, reporter);
                        if (response.hasError() == false) {
                            JSONObject jo = new JSONObject(response.label);
                            list = jo.getJSONArray("leases");
                        }
                    } catch (Exception ex) {
                        response.setError(ex, "client", -1);
                    }
                    if (handleError(reporter) == true) {
                        broadcastStatus(1, reporter.getMessage());
                        return;
                    }
                    saveArray(list, "storeNumber", "lease", -1, -1);
                }
            }

            // Marking the month as cached only after every phase has finished lets the
            // month-change check in the next sync rely on this key.
            prefs.setJsonMonthLastCache(currentMonthKey());
            onSyncComplete();
            broadcastStatus(2, "");
        } catch (Exception e) {
            // An exception escaping the phases is recorded with code -1 but bypasses handleError,
            // so the message is stored and no retry is scheduled.
            reporter.setError(e, "client", -1);
            prefs.setJsonCacheSyncError(reporter.getMessage());
            broadcastStatus(1, reporter.getMessage());
        } finally {
            syncing = false;
        }
    }

    /**
     * A completion hook called on the storage-unavailable and pending-upload exits and after a
     * successful sync.
     */
    public void onSyncComplete() {
        // No-op here
    }

    /**
     * Checks only the encrypted "enc_" file, the only copy saveJson leaves on disk. It returns
     * false when storage is not writable.
     */
    public Boolean cacheExists(String id, String type, int m, int y) {
        ensureCacheDir();
        if (!ImageUtils.isExternalStorageWritable(context)) {
            return false;
        }
        String path = this.cacheDir.getAbsolutePath() + "/" + "enc_" + buildFileName(id, type, m, y);
        File file = new File(path);
        return file.exists();
    }

    /**
     * The directory is the "JsonCache" folder under the app's external files directory. It is set
     * only when storage is writable and no directory is set yet.
     */
    void ensureCacheDir() {
        if (ImageUtils.isExternalStorageWritable(context) && this.cacheDir == null) {
            this.cacheDir = new File(context.getExternalFilesDir(null).getAbsolutePath() + "/JsonCache");
        }
    }

    /**
     * Produces "year_month" with a 1-based month and no padding. Month 3 of year Y, for example,
     * gives "Y_3".
     */
    public String currentMonthKey() {
        Calendar calendar = Calendar.getInstance();
        return (calendar.get(Calendar.YEAR)) + "_" + ((calendar.get(Calendar.MONTH)) + 1);
    }

    /**
     * Empties the stored month key first, then clears the activity table and deletes every file in
     * the cache directory. Exceptions are swallowed. The returns inside the try leave the whole
     * method, so report files are cleared only when the listing succeeded or an exception was
     * caught.
     */
    public void clearCache() {
        WhiteGlovePreferences prefs = WhiteGlovePreferences.getInstance(context.getApplicationContext());
        ActivityHelper.commitString(prefs.prefs, "jsonMonthLastCache", "");

        try {
            AvailableActivityStore store = new AvailableActivityStore(context);
            store.open();
            store.clearAll();

            if (!ImageUtils.isExternalStorageWritable(context)) {
                return;
            }

            if (this.cacheDir.exists() == false) {
                return;
            }
            File[] files = this.cacheDir.listFiles();
            if (files == null) {
                return;
            }
            for(File f : files) {
                f.delete();
            }
        } catch (Exception e) {

        }

        InspectionReport r = new InspectionReport(context);
        r.clearReportFiles();
        r.clearEncryptedFiles();
    }

    /**
     * Returns true when the reporter holds an error. Code -1 or the message "Credentials changed
     * on server" clears the stored sync error and, when an fcId is set, schedules a retry in 15
     * minutes. Any other error is stored. For example, code 500 is stored with no retry, while
     * code -1 leaves no stored error and re-arms the alarm for 900000 ms.
     */
    Boolean handleError(ErrorReporter rep) {
        WhiteGlovePreferences prefs = WhiteGlovePreferences.getInstance(context.getApplicationContext());
        if (rep.hasError()) {
            Boolean errorIsInternalConnectionError = (rep.errorCode == -1);
            if (!errorIsInternalConnectionError && !rep.getMessage().equals("Credentials changed on server")) {
                prefs.setJsonCacheSyncError(rep.getMessage());
            } else {
                SharedPreferences.Editor editor = prefs.prefs.edit();
                editor.putString("jsonCacheSyncError", "");
                editor.commit();
                if (prefs.getFcId() != -1) {
                    scheduleSync(1000 * 60 * 15);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Joins "calendar_" with the role, and the result is used as the file type for that role's
     * calendar.
     */
    public String calendarKey(String role) {
        return ActivityHelper.concat("calendar_", role);
    }

    /**
     * Each element must be a JSONObject whose objectProperty value becomes the file id. A
     * cancellation stops partway and keeps the elements already saved. For partial_store_info, the
     * ids are also recorded in partialStoreNumbers without duplicates.
     */
    public void saveArray(JSONArray array, String objectProperty, String type, int m, int y) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (cancelled) {
                return;
            }
            JSONObject obj = array.getJSONObject(i);
            if (type.equals("partial_store_info")) {
                if (partialStoreNumbers.contains(obj.getString(objectProperty)) == false) {
                    partialStoreNumbers.add(obj.getString(objectProperty));
                }
            }
            saveJson(obj.toString(), obj.getString(objectProperty), type, m, y);
        }
    }

    /**
     * Does nothing when storage is not writable or no directory is set. Otherwise it replaces the
     * encrypted file by deleting the old copy, writing plaintext, encrypting it and then deleting
     * the plaintext, all under the shared lock.
     */
    public void saveJson(String json, String id, String type, int m, int y) {
        ensureCacheDir();
        if (!ImageUtils.isExternalStorageWritable(context)) {
            return;
        }
        if (this.cacheDir == null) {
            return;
        }
        if (this.cacheDir.exists() == false) {
            this.cacheDir.mkdirs();
        }
        String path = this.cacheDir.getAbsolutePath() + "/" + buildFileName(id, type, m, y);
        String encryptedPath = this.cacheDir.getAbsolutePath() + "/" + "enc_" + buildFileName(id, type, m, y);

        synchronized (lock) {
            File file = new File(encryptedPath);
            if (file.exists() == true) { file.delete(); }

            fileStore.writeTextToFile(json, path);

            fileCipher.encryptFile(path, encryptedPath);
            File f = new File(path);
            f.delete(); //Remove from local device
        }
    }

    /**
     * Decrypts to the plaintext path, reads the text and deletes the plaintext before returning.
     * The shared lock keeps a concurrent saveJson from reusing that path meanwhile.
     */
    public String loadJson(String id, String type, int m, int y) {
        String path;
        ensureCacheDir();
        path = this.cacheDir.getAbsolutePath() + "/" + buildFileName(id, type, m, y);
        String encryptedPath = this.cacheDir.getAbsolutePath() + "/" + "enc_" + buildFileName(id, type, m, y);

        synchronized(lock) {
            fileCipher.decryptFile(encryptedPath, path);
            String str = fileStore.readTextFile(path);
            File f = new File(path);
            f.delete(); //Remove from local device
            return str;
        }
    }

    /**
     * Sends a local broadcast carrying identifier, type and msg to listeners of the
     * CACHE_JSON_MONTH action. Nothing is sent when identifier is empty.
     */
    public void broadcastStatus(int type, String mess) {
        if (this.identifier.equals("")) {
            return;
        }
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.bridabex.whiteglove.SettingsActivity.action.CACHE_JSON_MONTH");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("identifier", identifier);
        broadcastIntent.putExtra("type", type);
        broadcastIntent.putExtra("msg", mess);
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
    }

    /**
     * Cancels any pending alarm, then sets a one-shot RTC_WAKEUP alarm that fires
     * JsonCacheSyncReceiver. The fixed request code 0 and the same intent mean only one such alarm
     * is pending at a time. A delay of -1 targets 01:00 on the next day: a call at 23:30 or at
     * 00:30 both fire at 01:00 tomorrow.
     */
    public void scheduleSync(int delay) {
        cancelSync();

        Intent intentActivity;
        Context context_ = context;

        intentActivity = new Intent(context, JsonCacheSyncReceiver.class);

        PendingIntent activityIntent;
        activityIntent = PendingIntent.getBroadcast(
                context_.getApplicationContext(), 0, intentActivity,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager =
                (AlarmManager) context_.getSystemService(Context.ALARM_SERVICE);
        if (delay != -1) {
            Calendar nextTime = Calendar.getInstance();
            nextTime.add(Calendar.MILLISECOND, delay);
            long time = nextTime.getTimeInMillis();
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, activityIntent);
        } else {
            Calendar nextTime = Calendar.getInstance();
            nextTime.set(Calendar.SECOND, 0);
            nextTime.set(Calendar.MINUTE, 0);
            nextTime.set(Calendar.HOUR, 1);
            nextTime.set(Calendar.AM_PM, Calendar.AM);
            nextTime.add(Calendar.DAY_OF_MONTH, 1);
            long time = nextTime.getTimeInMillis();
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, activityIntent);
        }
    }

    /**
     * Builds a PendingIntent equal to the one from scheduleSync, with the same receiver and
     * request code 0, so AlarmManager.cancel matches and removes it.
     */
    public void cancelSync() {
        Intent intentActivity;
        Context context_ = context;

        intentActivity = new Intent(context, JsonCacheSyncReceiver.class);

        PendingIntent activityIntent;
        activityIntent = PendingIntent.getBroadcast(
                context_.getApplicationContext(), 0, intentActivity,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager =
                (AlarmManager) context_.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(activityIntent);
    }

    /**
     * Joins "partial_store_info_all_" with the role.
     */
    public String partialStoreKey(String role) {
        return ActivityHelper.concat("partial_store_info_all_", role);
    }

    /**
     * Loads the current month's calendar for one role with enabled set to false. It saves the
     * calendar with an empty id, which gives a file like "Y_3_calendar_DA.json", and adds each
     * inspection's store number once. It then fetches partial store info for the whole role and
     * discards the result, leaving any error on the reporter for the caller to check.
     */
    void addCalendarStores(Calendar calendar, String userRole, ArrayList<String> storeNumbers, ErrorReporter reporter) {
        InspectionCalendar inspectionCalendar = new InspectionCalendar();

        inspectionCalendar.enabled = false;
        inspectionCalendar.role = userRole;
        inspectionCalendar.loadCalendar(context, calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR), null, reporter, false);
        if (handleError(reporter) == true) {
            return;
        }
        saveJson(inspectionCalendar.calendarJson.toString(), "", calendarKey(userRole), -1, -1);
        for (int d = 0; d < inspectionCalendar.inspections.size(); d++) {
            if (cancelled) {
                scheduleSync(1000 * 60 * 15);
                return;
            }
            String storeNumber = inspectionCalendar.inspections.get(d).storeNumber;
            if (storeNumbers.contains(storeNumber) == false) {
                storeNumbers.add(storeNumber);
            }
        }
        new Store2().fetchPartialStoreInfo((calendar.get(Calendar.MONTH)) + 1, calendar.get(Calendar.YEAR), context, reporter, false, null, userRole);
    }

    /**
     * Appends every "storeNumber" without removing duplicates, so a store returned for both roles
     * appears twice in the list and in its batches.
     */
    void addStoresFrom(ArrayList<String> addTo, ErrorReporter reporter, String userRole) throws JSONException {
        JSONArray storeNumbers = new Store2().fetchStoresByFc(context, reporter, userRole);
        if (handleError(reporter) == true) {
            return;
        }
        for (int d = 0; d < storeNumbers.length(); d++) {
            if (cancelled) {
                scheduleSync(1000 * 60 * 15);
                return;
            }
            JSONObject s = storeNumbers.getJSONObject(d);
            addTo.add(s.getString("storeNumber"));
        }
    }

    <T> List<List<T>> partition(List<T> list, int size) {
        // Each batch is copied out of subList so it does not depend on the source list. A
        // cancellation returns only the batches built so far.
        List<List<T>> ret = new ArrayList<>();
        int s = list.size();
        for (int i = 0; i < s; i += size) {
            if (cancelled) {
                return ret;
            }
            List<T> subList = list.subList(i, Math.min(s, i + size));
            ret.add(new ArrayList<>(subList));
        }
        return ret;
    }
}
