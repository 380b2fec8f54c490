/*
 * Store2 is a serializable store record for map clustering, holding owner, manager, district
 * manager, address, coordinate, lease and image data, with methods that load store data from the
 * API or from a local JSON cache. Network methods create a fresh ApiClient per call and report
 * failures through the passed ErrorReporter instead of throwing; they mostly return null on
 * failure. fetchUserStores first resolves store ids, then calls fetchStoresById and turns each
 * result into a Store2 through fromJson. loadCachedStores works offline: it decrypts cached
 * per-store files and, under an assigned-stores restriction, keeps only stores with inspections in
 * the current month's cached calendar. createStore saves an edited copy to the local profile store
 * and schedules a sync, and callStore asks for confirmation before dialing.
 */
package com.bridabex.whiteglove.logic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.WhiteGloveApp;
import com.bridabex.whiteglove.core.ApiClient;
import com.bridabex.whiteglove.core.ErrorReporter;
import com.bridabex.whiteglove.database.StoreProfileStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Store2 implements Serializable, ClusterItem {

    public static String mapScreenFileName = "map_screen.png";

    /**
     * Stays -1 until the full constructor or fromJson assigns a real id; createStore and
     * submitLocationCorrection reuse this value as the identity of the record.
     */
    public int storeId = -1;
    public String storeNumber="";
    public String daNumber="";
    public String ownerFirstName="";
    public String ownerLastName="";
    public String ownerPhoneNumber="";
    public String ownerEmail="";
    public String managerFirstName="";
    public String managerLastName="";
    public String managerPhoneNumber="";
    public String managerEmail="";
    public String address="";
    public String address2="";
    public String city="";
    public String state="";
    public String phoneNumber="";
    public String zipcode="";
    /**
     * Boxed coordinates that toLatLng uses only when details is null.
     */
    public Double latitude=0.0;
    public Double longitude=0.0;
    public Double leaseAmount=0.0;
    public Double camAmount=0.0;
    public String leaseRenewal="";
    public String remodelDate="";
    public String email="";

    public int storeImageId=-1;
    public String imageUrl="";

    public int ownerId=-1;
    public int managerId=-1;
    public String ownerImageUrl="";
    public String managerImageUrl="";
    public Boolean hasWaivers = false;
    public int districtManagerId = -1;
    public String districtManagerFirstName="";
    public String districtManagerLastName="";
    public String districtManagerPhoneNumber="";
    public String districtManagerEmail="";
    public String districtManagerImageUrl="";
    /**
     * When set, its coordinates and address take priority over this object's own in toLatLng and
     * getSnippet.
     */
    public Store details = null;
    public LeaseInfo summary = null;
    public Boolean daEvalsSupportedInPos = false;


    /**
     * Copies every argument unchanged with no null checks, so a null argument replaces the field's
     * empty-string or false default; fromJson passes a null imageUrl when the store has no default
     * image.
     */
    public Store2(int storeId, String storeNumber, String daNumber, String ownerFirstName, String ownerLastName,
                 String ownerPhoneNumber, String ownerEmail, String managerFirstName, String managerLastName,
                 String managerPhoneNumber, String managerEmail, String address, String address2, String city,
                 String state, String phoneNumber, String zipcode, Double latitude, Double longitude, Double leaseAmount, Double camAmount,
                 String leaseRenewal, String remodelDate, String email, int storeImageId,
                 String imageUrl,int ownerId, int managerId, String ownerImageUrl, String managerImageUrl
            , Boolean hasWaivers, int districtManagerId, String districtManagerFirstName, String districtManagerLastName, String districtManagerPhoneNumber, String districtManagerEmail, String districtManagerImageUrl
            , Boolean daEvalsSupportedInPos){
        this.storeId = storeId;
        this.storeNumber = storeNumber;
        this.daNumber = daNumber;
        this.ownerFirstName = ownerFirstName;
        this.ownerLastName = ownerLastName;
        this.ownerPhoneNumber = ownerPhoneNumber;
        this.ownerEmail = ownerEmail;
        this.managerFirstName = managerFirstName;
        this.managerLastName = managerLastName;
        this.managerPhoneNumber = managerPhoneNumber;
        this.managerEmail = managerEmail;
        this.address = address;
        this.address2 = address2;
        this.city = city;
        this.state = state;
        this.phoneNumber = phoneNumber;
        this.zipcode = zipcode;
        this.latitude = latitude;
        this.longitude = longitude;
        this.leaseAmount = leaseAmount;
        this.camAmount = camAmount;
        this.leaseRenewal = leaseRenewal;
        this.remodelDate = remodelDate;
        this.email = email;
        this.storeImageId = storeImageId;
        this.imageUrl = imageUrl;
        this.ownerId = ownerId;
        this.managerId = managerId;
        this.ownerImageUrl = ownerImageUrl;
        this.managerImageUrl = managerImageUrl;
        this.hasWaivers = hasWaivers;
        this.districtManagerId = districtManagerId;
        this.districtManagerFirstName = districtManagerFirstName;
        this.districtManagerLastName = districtManagerLastName;
        this.districtManagerPhoneNumber = districtManagerPhoneNumber;
        this.districtManagerEmail = districtManagerEmail;
        this.districtManagerImageUrl = districtManagerImageUrl;
        this.daEvalsSupportedInPos = daEvalsSupportedInPos;
    }

    /**
     * Leaves every field at its declared default, such as storeId -1, empty strings and zero
     * coordinates.
     */
    public Store2() { }





    /**
     * Posts a one-element storeIds filter to /Stores/PartialInfo and returns the first store
     * object, saving it under cacheKey in the "partial_store_info" cache with -1 for year and
     * month. The cache is read only when useCache is true and either the request fails or the
     * device is offline. Returns null on an empty result, on failure with no usable cache, or on
     * any exception.
     */
    public JSONObject fetchStoreInfo(int storeId, String cacheKey, Context context, ErrorReporter errorReporter, Boolean useCache) {
        try {
            JsonCache cache = new JsonCache(context);
            ApiClient apiClient = new ApiClient(context);
            // Cache existence is checked before the online test so both the failed-request branch
            // and the offline branch can fall back on it.
            Boolean cacheExists = cache.cacheExists(cacheKey, "partial_store_info", -1, -1);

            if(apiClient.isOnline()) {
                JSONObject storeFilter = new JSONObject();
                JSONArray storeIds = new JSONArray();
                storeIds.put(0, storeId);
                storeFilter.put("storeIds", storeIds);

                // The reporter returned by post carries the request outcome and is the one checked
                // and read from here on.
                errorReporter = apiClient.post("/Stores/PartialInfo", storeFilter, null, errorReporter);

                if (errorReporter.hasError()) {
                    if(cacheExists && useCache){
                        // Clearing the server error lets the caller treat the cached object as a
                        // normal result.
                        errorReporter.reset();
                        String jsonText = cache.loadJson(cacheKey, "partial_store_info", -1, -1);
                        return new JSONObject(jsonText);
                    } else {
                        errorReporter.reset();
                        errorReporter.setMessage("Could not connect to the server and no data found in cache. Please try again later.");
                    }
                    return null;
                }

                JSONArray results = apiClient.parseArray(errorReporter);

                // An empty result returns null without setting a message and leaves the cache
                // untouched.
                if(results.length() == 0){
                    return null;
                }

                JSONObject store = results.getJSONObject(0);

                // Only a successful fetch overwrites the cache entry, so the cache keeps the last
                // store object the server returned for this key.
                cache.saveJson(store.toString(), cacheKey, "partial_store_info", -1, -1);

                return store;
            } else {
                if(cacheExists && useCache){
                    String jsonText = cache.loadJson(cacheKey, "partial_store_info", -1, -1);
                    return new JSONObject(jsonText);
                } else {
                    errorReporter.reset();
                    errorReporter.setMessage("Could not connect to the server and no data found in cache. Please try again later.");
                }
            }
        }catch(Exception ex){
            // Any exception, including a JSON parse failure of cached text, ends here and the
            // method returns null.
            errorReporter.setError(ex, "client", -1);
        }
        return null;
    }

    /**
     * Fetches the partial store list for the current FC id, optionally narrowed by a storeNumbers
     * query. Only unfiltered requests read or write the cache, which is keyed by role, year and
     * month. The cached text is used only when useCache is true and the request fails or the
     * device is offline.
     */
    public JSONArray fetchPartialStoreInfo(int month, int year, Context context, ErrorReporter errorReporter, Boolean useCache, String storeFilter, String sessionRole) {
        try {


            JsonCache cache = new JsonCache(context);
            WhiteGlovePreferences preferences = WhiteGlovePreferences.getInstance(context);
            ApiClient apiClient = new ApiClient(context);

            // A given role overrides the API client's role for this request only.
            if(sessionRole != null){
                apiClient.role = sessionRole;
            }

            // With no role passed, the stored session role is still needed to pick the
            // role-specific cache key.
            if (sessionRole == null) {
                sessionRole = preferences.getSessionRole();
            }

            Boolean cacheExists = false;

            if(storeFilter == null) {
                cacheExists = cache.cacheExists("", cache.partialStoreKey(sessionRole), year, month);
            }
            // The shared "partial_store_info_all" cache is a fallback used only without a filter,
            // and never when the stored session role is DISTRICTMANAGER or MUO; this check reads
            // the stored preference rather than the sessionRole argument.
            Boolean allCacheExists = storeFilter == null && cache.cacheExists("", "partial_store_info_all", year, month) && !(preferences.getSessionRole().equals("DISTRICTMANAGER") || preferences.getSessionRole().equals("MUO"));

            if (apiClient.isOnline()) {

                //Endpoint.
                String endpoint = "/Stores/PartialInfo/fcId/{fcId}".replaceAll(Pattern.quote("{fcId}"), Integer.toString(preferences.getFcId()));
                //the results--list of stores filtered by storeNumber if given
                if (storeFilter != null) {
                    // The filter is appended as given, so for FC id 12 and filter "105" the
                    // request path is /Stores/PartialInfo/fcId/12?storeNumbers=105.
                    endpoint += "?storeNumbers=" + storeFilter;
                }
                errorReporter = apiClient.get(endpoint, errorReporter);

                if (errorReporter.hasError()) {
                    if((cacheExists || allCacheExists) && useCache){
                        errorReporter.reset();
                        // The role-specific cache is preferred; the shared one is read only when
                        // the role-specific entry is missing.
                        String jsonText = cacheExists ? cache.loadJson("", cache.partialStoreKey(sessionRole), year, month) : cache.loadJson("", "partial_store_info_all", year, month);
                        return new JSONArray(jsonText);
                    } else {
                        errorReporter.reset();
                        errorReporter.setMessage("Could not connect to the server and no data found in cache. Please try again later.");
                    }
                    return null;
                }

                //Create a JSONArray from the String of the /Stores/PartialInfo endpoint.
                String rawStores = errorReporter.label;

                // Filtered responses are not cached, so a subset of stores never replaces the full
                // monthly list.
                if (storeFilter == null) {
                    cache.saveJson(rawStores, "", cache.partialStoreKey(sessionRole), year, month);
                }

                // The returned array is parsed from the same raw body that was just cached.
                return new JSONArray(rawStores);

            } else {
                if((cacheExists || allCacheExists) && useCache){
                    String jsonText = cacheExists ? cache.loadJson("", cache.partialStoreKey(sessionRole), year, month) : cache.loadJson("", "partial_store_info_all", year, month);
                    return new JSONArray(jsonText);
                } else {
                    errorReporter.reset();
                    errorReporter.setMessage("Could not connect to the server and no data found in cache. Please try again later.");
                }
            }
        } catch (Exception ex) {
            errorReporter.setError(ex, "client", -1);
        }
        return null;
    }

    /**
     * Builds stores entirely from cache with no network call: encrypted per-store files selected
     * by PartialStoreFilter are decrypted, read and parsed one by one. Returns an empty list when
     * no store list cache exists or no files match, and null with the error recorded when any step
     * throws.
     */
    public List<Store2> loadCachedStores(String myStoreNumber, Context context, ErrorReporter errorReporter, AsyncTask<Void, Integer, List<Store2>> fetchingStoreTask) {

        List<Store2> stores = new ArrayList<>();
        WhiteGlovePreferences prefs = WhiteGlovePreferences.getInstance(context);

        try {

            JsonCache cache = new JsonCache(context);

            // Year and month of -1 select the undated cache entry, the same convention
            // fetchStoreInfo uses.
            Boolean cacheExists = cache.cacheExists("", cache.partialStoreKey(prefs.getSessionRole()), -1, -1);
            Boolean allCacheExists = cache.cacheExists("", "partial_store_info_all", -1, -1)
                    && !(prefs.getSessionRole().equals("DISTRICTMANAGER")
                    || prefs.getSessionRole().equals("MUO"));

            // The per-store files are read only when one of the store list caches exists.
            if (!(cacheExists || allCacheExists)) {
                return stores;
            }

            SessionManager sessionManager = new SessionManager(context);

            File[] files;
            List<String> scheduledFiles = null;

            files = cache.cacheDir.listFiles(new PartialStoreFilter(this, cache, myStoreNumber));

            // File.listFiles returns null when the cache directory is missing or cannot be read,
            // which is treated the same as no matching files.
            if (files == null) {
                return stores;
            } else if (files.length == 0) {
                return stores;
            }

            List<String> cachedIds = ((WhiteGloveApp) context.getApplicationContext()).getCachedIds();

            // Under this restriction only stores with inspections in the current month's cached
            // calendar are kept; Calendar.MONTH is zero-based, so the third month is read as 2 and
            // looked up as 3.
            if (cachedIds.contains("ACCESS_RIGHTS_RESTRICT_ASSIGNED_STORES")) {
                scheduledFiles = new ArrayList<>();
                Calendar calendar = Calendar.getInstance();
                Boolean monthCacheExists = cache.cacheExists("", cache.calendarKey(prefs.getSessionRole()), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
                Boolean allCalendarCacheExists = cache.cacheExists("", "calendar", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1)
                        && !(prefs.getSessionRole().equals("DISTRICTMANAGER") || prefs.getSessionRole().equals("MUO"));

                String rawJson = null;

                if (monthCacheExists) {
                    rawJson = cache.loadJson("", cache.calendarKey(prefs.getSessionRole()), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
                } else if (allCalendarCacheExists) {
                    rawJson = cache.loadJson("", "calendar", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
                } else {

                    // With the restriction on but no calendar cache for this month, an empty list
                    // is returned instead of the unrestricted set.
                    return stores;
                }

                JSONArray rawCalendarDays = new JSONArray(rawJson);

                // Collect the store numbers that have inspections scheduled this month
                for (int i = 0; i < rawCalendarDays.length(); i++) {
                    JSONObject jsonCalendarDay = rawCalendarDays.getJSONObject(i);
                    // Days without an inspections array are skipped, and the contains check keeps
                    // each store number in the list once.
                    if (jsonCalendarDay.optJSONArray("inspections") != null) {
                        for (int k = 0; k < jsonCalendarDay.optJSONArray("inspections").length(); k++) {
                            JSONObject calendarInspection = jsonCalendarDay.optJSONArray("inspections").getJSONObject(k);
                            String fileName = calendarInspection.getString("storeNumber");
                            if (!scheduledFiles.contains(fileName)) {
                                scheduledFiles.add(fileName);
                            }
                        }
                    }
                }
            }

            //the results--list of stores
            for (File encJsonFile : files) {

                // Load From File
                String decryptedFilePath = encJsonFile.getAbsolutePath().replace("enc_", "");
                // The plaintext path is the encrypted path with every "enc_" removed, including
                // any in directory names; for example .../enc_store_105.json decrypts to
                // .../store_105.json.
                sessionManager.decryptFile(encJsonFile.getAbsolutePath(), decryptedFilePath);
                File jsonFile = new File(decryptedFilePath);
                StringBuilder storeJson = new StringBuilder();
                BufferedReader bufferedReader = null;
                try {
                    bufferedReader = new BufferedReader(new FileReader(jsonFile));
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        storeJson.append(line);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Remove the decrypted copy
                File file = new File(decryptedFilePath);
                // The plaintext copy is deleted after each read, whether or not the read
                // succeeded.
                file.delete();

                // Missing required keys make fromJson throw, which aborts the whole load instead
                // of skipping that one file.
                Store2 store = fromJson(new JSONObject(storeJson.toString()));

                if (cachedIds.contains("ACCESS_RIGHTS_RESTRICT_ASSIGNED_STORES")) {
                    // Matching uses the store number parsed from each file's "Number" key against
                    // the calendar's "storeNumber" values.
                    if (scheduledFiles.contains(store.storeNumber)) {
                        stores.add(store);
                    }
                } else {
                    stores.add(store);
                }

            }
            return stores;
        } catch (Exception ex) {
            errorReporter.setError(ex, "client", -1);
            return null;
        }
    }

    /**
     * Makes two requests: a GET for the store ids visible to the user, then a POST of those ids
     * through fetchStoresById. The parsed stores are returned and the raw array is saved to the
     * undated "partial_store_info" cache. Cancellation of the task returns the stores parsed so
     * far and skips the cache write; any error returns null.
     */
    public List<Store2> fetchUserStores(String storeNumber, Context context, Boolean checkUser, int month, int year, ErrorReporter errorReporter, AsyncTask<Void, Integer, List<Store2>> fetchingStoreTask) {
        List<Store2> stores = new ArrayList<>();
        List<Integer> storeIds = new ArrayList<>();
        try {
            WhiteGlovePreferences prefs = WhiteGlovePreferences.getInstance(context);
            ApiClient api = new ApiClient(context);
            //Endpoint.
            String endpoint = "/Stores/User/{userId}?store={storeNumber}".replaceAll(Pattern.quote("{userId}"), Integer.toString(prefs.getFcId())).replaceAll(Pattern.quote("{storeNumber}"), sanitizeStoreNumber(storeNumber));
            // The {userId} placeholder is filled with the FC id and the store number is passed
            // through sanitizeStoreNumber; checkUser adds the access check flag along with the
            // month and year.
            if(checkUser) {
                endpoint = endpoint + "&checkUserAccess=1&month=" + month + "&year=" + year;
            }
            errorReporter = api.get(endpoint, errorReporter);
            if (errorReporter.hasError()) {
                return null;
            }
            // The body is expected to be a bare array of integer ids; a non-numeric element makes
            // getInt throw into the catch.
            JSONArray response = new JSONArray(errorReporter.label);
            //the results--list of store ids
            for(int i = 0; i < response.length(); i++){
                // Cancellation during this loop returns an empty list, because no stores have been
                // added yet.
                if(fetchingStoreTask != null && fetchingStoreTask.isCancelled()){
                    return stores;
                }
                storeIds.add(response.getInt(i));
            }

            JSONArray result = fetchStoresById(storeIds, context, errorReporter);

            // fetchStoresById reports failure through the same reporter and returns null, so the
            // error check must come before the array is used.
            if (errorReporter.hasError()) {
                return null;
            }
            //the results--list of stores
            for(int i = 0; i < result.length(); i++){
                if(fetchingStoreTask != null && fetchingStoreTask.isCancelled()){
                    return stores;
                }
                JSONObject storeObject = result.getJSONObject(i);
                Store2 store = fromJson(storeObject);
                stores.add(store);
            }

            JsonCache jsonCache = new JsonCache(context);
            // The cache is written only after every element parsed and the task was not cancelled,
            // with "Number" passed as the key argument.
            jsonCache.saveArray(result, "Number", "partial_store_info", -1, -1);

            return stores;


        } catch (Exception ex) {
            errorReporter.setError(ex, "client", -1);
        }
        return null;
    }
    /**
     * Copies the ids into a JSON array in list order and posts them as storeIds to
     * /Stores/PartialInfo; an empty list posts an empty array. Returns the parsed array, or null
     * when the request fails or throws.
     */
    public JSONArray fetchStoresById(List<Integer> storeIds, Context context, ErrorReporter errorReporter) {
        try {
            JSONObject storeFilter = new JSONObject();
            JSONArray storeIdsArray = new JSONArray();
            for(int i = 0; i < storeIds.size(); i++){
                storeIdsArray.put(i, storeIds.get(i));
            }
            storeFilter.put("storeIds", storeIdsArray);
            ApiClient api = new ApiClient(context);
            errorReporter = api.post("/Stores/PartialInfo", storeFilter, null, errorReporter);
            if (errorReporter.hasError()) {
                return null;
            }
            JSONArray response = api.parseArray(errorReporter);
            return response;
        } catch (Exception ex) {
            errorReporter.setError(ex, "client", -1);
        }
        return null;
    }


    /**
     * Requests /Stores/fcId/{fcId} with an optional role override and returns the "stores" array
     * of the response object, with no caching. fetched stays null when the request fails or the
     * body has no such array.
     */
    public JSONArray fetchStoresByFc(Context context, ErrorReporter errorReporter, String sessionRole) {
        JSONArray fetched = null;
        try {
            WhiteGlovePreferences prefs = WhiteGlovePreferences.getInstance(context);
            ApiClient api = new ApiClient(context);
            if (sessionRole != null) {
                api.role = sessionRole;
            }
            //Endpoint.
            String endpoint = "/Stores/fcId/{fcId}".replaceAll(Pattern.quote("{fcId}"), Integer.toString(prefs.getFcId()));
            errorReporter = api.get(endpoint, errorReporter);
            if (errorReporter.hasError()) {
                return null;
            }
            JSONObject response = new JSONObject(errorReporter.label);
            //the results--list of stores
            fetched = response.getJSONArray("stores");
        } catch (Exception ex) {
            errorReporter.setError(ex, "client", -1);
        }
        return fetched;
    }

    //Utility.
    public LatLng toLatLng() {
        // Coordinates from details take priority over this object's own latitude and longitude.
        if (this.details != null) {
            return new LatLng(this.details.latitude, this.details.longitude);
        } else {
            return new LatLng(this.latitude, this.longitude);
        }
    }

    /**
     * Cuts the input to 25 characters, removes every "-0", trims, then drops anything other than
     * letters, digits and hyphens; for example "  12-05 " becomes "  125 " and then "125". A null
     * input throws before any of this runs.
     */
    public String sanitizeStoreNumber(String storeNumber) {
        String sanitizedStoreNumber = storeNumber.length() > 25 ? storeNumber.substring(0,25) : storeNumber;
        String unPaddedStoreNumber = sanitizedStoreNumber.replace("-0", "").trim();
        String filteredStoredNumber = unPaddedStoreNumber.replaceAll("[^a-zA-Z0-9\\-]+","");
        return filteredStoredNumber;
    }

    /**
     * Posts the corrected store location with the user's position and accuracy, then reloads this
     * store's info from the server without the cache. Returns true only when the server status is
     * "Success", compared without case, and the reload reported no error; any failure returns
     * false.
     */
    public Boolean submitLocationCorrection(Context context, Location location, Location userLocation, ErrorReporter errorReporter) {
        Boolean success = false;
        try {
            WhiteGlovePreferences prefs = WhiteGlovePreferences.getInstance(context.getApplicationContext());
            //Post the location data to the server
            JSONObject storeLocation = new JSONObject();
            storeLocation.put("userId", prefs.getFcId());
            storeLocation.put("latitude", location.getLatitude());
            storeLocation.put("longitude", location.getLongitude());
            storeLocation.put("storeNumber", storeNumber);
            storeLocation.put("userLatitude", userLocation.getLatitude());
            storeLocation.put("userLongitude", userLocation.getLongitude());
            storeLocation.put("userAccuracy", userLocation.getAccuracy());

            ApiClient api = new ApiClient(context);
            api.post("/StoreLocationCorrectionNew", storeLocation, null, errorReporter);
            if (errorReporter.hasError()) {
                return success;
            }

            JSONObject data = api.parseResponse(errorReporter);
            String status = data.getString("status");

            // Passes storeNumber as the cache key, so a successful reload overwrites this store's
            // "partial_store_info" entry; the returned object itself is not used.
            this.fetchStoreInfo(storeId, storeNumber, context, errorReporter, false);

            if (errorReporter.hasError()) {
                return success;
            }

            // The status is read before the reload, but success is set only once the reload has
            // passed its error check.
            success = status.equalsIgnoreCase("Success");

        } catch (Exception ex) {
            errorReporter.setError(ex, "client", -1);
        }
        return success;
    }

    /**
     * Maps API keys onto the full constructor without reading this instance's fields. Keys read
     * with get are required and throw JSONException when absent; optional ones default to false
     * for hasWaivers and the POS flag, -1 for districtManagerId, and an empty string for the
     * district manager text fields. Note the capitalized "Number" key and the "ImageURL"
     * spellings.
     */
    public Store2 fromJson(JSONObject storeObject) throws JSONException {

        int storeDefaultImageId = -1;
        String storeDefaultImageUrl = null;
        //Store image Id and URL.
        JSONArray storeImages = storeObject.optJSONArray("storeDefaultImage");
        // Only the first default image is used; with none, the id stays -1 and the URL null.
        if (storeImages != null && storeImages.length() > 0) {

            storeDefaultImageId = storeImages.getJSONObject(0).getInt("storeImageID");
            storeDefaultImageUrl = storeImages.getJSONObject(0).getString("imageURL");
        }
        Boolean daEvalsSupportedInPos = storeObject.optBoolean("isDAEvalsSupportedInPOS");

        Store2 store = new Store2(storeObject.getInt("storeId"),
                storeObject.getString("Number"),
                storeObject.getString("daNumber"),
                storeObject.getString("ownerFirstName"),
                storeObject.getString("ownerLastName"),
                storeObject.getString("ownerPhoneNumber"),
                storeObject.getString("ownerEmail"),
                storeObject.getString("managerFirstName"),
                storeObject.getString("managerLastName"),
                storeObject.getString("managerPhoneNumber"),
                storeObject.getString("managerEmail"),
                storeObject.getString("address"),
                storeObject.getString("address2"),
                storeObject.getString("city"),
                storeObject.getString("state"),
                storeObject.getString("phoneNumber"),
                storeObject.getString("zipcode"),
                storeObject.getDouble("latitude"),
                storeObject.getDouble("longitude"),
                storeObject.getDouble("leaseAmount"),
                storeObject.getDouble("camAmount"),
                storeObject.getString("leaseRenewal"),
                storeObject.getString("remodelDate"),
                storeObject.getString("email"),
                storeDefaultImageId,
                storeDefaultImageUrl,

                storeObject.getInt("ownerId"),
                storeObject.getInt("managerId"),
                storeObject.getString("ownerImageURL"),
                storeObject.getString("managerImageURL"),
                storeObject.optBoolean("hasWaivers", false),

                storeObject.optInt("districtManagerId", -1),
                storeObject.optString("districtManagerFirstName"),
                storeObject.optString("districtManagerLastName"),
                storeObject.optString("districtManagerPhoneNumber"),
                storeObject.optString("districtManagerEmail"),
                storeObject.optString("districtManagerImageURL"),
                daEvalsSupportedInPos
        );
        return store;
    }

    /**
     * Builds a new store that keeps this instance's id, numbers, coordinates, image and person
     * ids, and takes the edited address, contact and lease fields from the arguments, with the POS
     * flag set to false. The amounts are parsed with Double.valueOf, so non-numeric text throws,
     * records the error and returns null.
     */
    public Store2 createStore(Context context, String address, String address2, String city, int countryId, int stateId, String zipcode, String phoneNumber, String managerFirstName, String managerLastName, String managerEmail, String managerPhoneNumber, String ownerFirstName, String ownerLastName, String ownerEmail, String ownerPhoneNumber, String districtManagerFirstName, String districtManagerLastName, String districtManagerPhoneNumber, String districtManagerEmail, String leaseAmount, String camAmount, String leaseRenewal, String remodelDate, ErrorReporter errorReporter) {
        try {
            Store2 store = new Store2(storeId, storeNumber, daNumber,
                    ownerFirstName, ownerLastName, ownerPhoneNumber, ownerEmail,
                    managerFirstName, managerLastName, managerPhoneNumber, managerEmail, address, address2, city,
                    state, phoneNumber, zipcode, latitude, longitude, Double.valueOf(leaseAmount), Double.valueOf(camAmount),
                    leaseRenewal, remodelDate, email, storeImageId,
                    imageUrl, ownerId, managerId, ownerImageUrl,
                    managerImageUrl, hasWaivers, districtManagerId, districtManagerFirstName, districtManagerLastName, districtManagerPhoneNumber, districtManagerEmail, districtManagerImageUrl, false);

            // A countryId of 0 selects the Canadian state list and any other value the US list;
            // stateId indexes that array, so an out-of-range index throws into the catch.
            String[] states = countryId == 0 ? context.getResources().getStringArray(R.array.states_values_canada) : context.getResources().getStringArray(R.array.states_values_us);
            store.state = states[stateId];
            // Dates arrive as month-day-year with dashes and are stored as year-month-day with
            // dashes.
            SimpleDateFormat postDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat parsedDateFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.US);

            // The literal "N/A" is kept unchanged instead of being parsed as a date.
            if(!leaseRenewal.equals("N/A")){
                store.leaseRenewal = postDateFormat.format(parsedDateFormat.parse(leaseRenewal));
            }
            if(!remodelDate.equals("N/A")){
                store.remodelDate = postDateFormat.format(parsedDateFormat.parse(remodelDate));
            }
            StoreProfileStore storeProfileStore = new StoreProfileStore(context);
            storeProfileStore.open();
            // Deleting by this instance's storeId before saving keeps one local row per store for
            // that id.
            storeProfileStore.deleteByStoreId(storeId);

            storeProfileStore.saveStore(store);
            StoreProfileSyncer profileSyncer = new StoreProfileSyncer(context);
            // The sync is scheduled only after the local save has succeeded.
            profileSyncer.scheduleSync(5);
            return store;
        } catch (Exception ex) {
            errorReporter.setError(ex, "client", -1);
        }
        return null;
    }


    /**
     * Accepts only numbers shaped like 212-555-0100, with dashes and a first digit from 2 to 9;
     * "112-555-0100" or "2125550100" shows a toast instead. The trim applies to the check only,
     * and the dialog and dial listener receive the number as passed.
     */
    public void callStore(final Activity activity, final String number){
        String regex =  "^[2-9]\\d{2}-\\d{3}-\\d{4}$";
        Boolean isValidNumber = number.trim().trim().matches(regex);
        if(!isValidNumber){
            Toast.makeText(activity, "Phone Number unavailable.", Toast.LENGTH_LONG).show();
            return;
        }

        // MOBILE DEVICES
        String number_without_dashes = number;
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        int phoneType = tm.getPhoneType();
        // Devices reporting no phone type get no dialog and no message.
        if (phoneType != TelephonyManager.PHONE_TYPE_NONE) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Call Store");
            builder.setMessage("Place call to " + number + "?");

            builder.setNegativeButton("No", new NoOpClickListener(this));

            // The number handed to the dial listener still contains its dashes.
            builder.setPositiveButton("Yes", new DialCallClickListener(this, number_without_dashes, activity));
            builder.show();
        }
    }

    /*
	 * Title
	 * @see ClusterItem#getTitle()
	 */
    @Override
    public String getTitle() {
        // A storeNumber of "105" yields "Restaurant #105".
        return "Restaurant #" + this.storeNumber;
    }//END getTitle()

    /*
     * Subtitle
     * @see ClusterItem#getSnippet()
     */
    @Override
    public String getSnippet() {
        String shortAddress;
        // Addresses longer than 25 characters are cut to 25 plus "...", so a 30-character address
        // becomes 28 characters; details with a null address yields "N/A".
        if (this.details == null) {
            shortAddress = this.address;
        } else {
            shortAddress = this.details.address;
            if (shortAddress == null) {
                return "N/A";
            }
        }
        shortAddress = shortAddress.length() > 25 ? shortAddress.substring(0, 25) + "..." : shortAddress;
        return shortAddress;
    }//END getSnippet()

    /*
     * LatLng Position
     * @see ClusterItem#getPosition()
     */
    @Override
    public LatLng getPosition() {
        // Follows toLatLng, so details coordinates win over this object's own whenever details is
        // set.
        return this.toLatLng();
    }//END getPosition()

    /*
     * No stacking order of its own: the map's default
     * @see ClusterItem#getZIndex()
     */
    @Override
    public Float getZIndex() {
        return null;
    }
}
