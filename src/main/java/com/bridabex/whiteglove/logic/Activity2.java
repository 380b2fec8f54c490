/*
 * Models a time-track activity and loads the list of activities the current user may log time
 * against. loadActivities picks one or two roles from the app's cached role ids. It calls
 * fetchActivitiesForRole once per role, and each call parses the server JSON into a SparseArray
 * keyed by activity id that is shared between the calls, so an id seen again only gains another
 * role. The merged values are then flattened and sorted with ActivityNameComparator. The two
 * lookup helpers search the app's in-memory list, and getStoreRequiredByName falls back to the
 * local AvailableActivityStore.
 */
package com.bridabex.whiteglove.logic;

import android.content.Context;
import android.util.SparseArray;

import com.bridabex.whiteglove.WhiteGloveApp;
import com.bridabex.whiteglove.core.ApiClient;
import com.bridabex.whiteglove.core.ErrorReporter;
import com.bridabex.whiteglove.database.AvailableActivityStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.common.ui.util.ActivityHelper;

public class Activity2 {
	 
	/**
	 * Server activity id, also the SparseArray key in loadActivities, so the same id from two role
	 * fetches becomes one object.
	 */
	public int id;
	public String name;
	public int eval;
	public int isTimeOff;
	public int storeRequired;
	/**
	 * Role names the activity was returned for, joined with "|" when several fetches return the
	 * same id, e.g. "DA|MUO".
	 */
	public String roles;
    public String code;
    public String category;
    public long lastSyncTime;
    public long modifiedTime;
    public long createdTime;
    public long serverId;
    public String extraInfo;
    public String extraNotes;
    public String extraCode;
    public Boolean isSynced = false;
    public Boolean isDirty = false;
    public Boolean isActive = false;
    public int sortOrder;
    public Double latitude;
    public Double longitude;

    public Activity2() {
    }
    
	/**
	 * The form loadActivities builds from server JSON; roles starts as the single role whose fetch
	 * first returned this id.
	 */
	public Activity2(int id, String name, int eval, int storeRequired, int isTimeOff, String roles) {
		this.id = id;
		this.name = name;
		this.eval = eval;
		this.isTimeOff = isTimeOff;
		this.storeRequired = storeRequired;
		this.roles = roles;
	}

	/**
	 * Fuller record with sync, timing and location data; eval, isTimeOff and storeRequired stay 0,
	 * roles stays null, and isSynced and isDirty stay false.
	 */
	public Activity2(int id, String name, String code, String category, long lastSyncTime,
                    long modifiedTime, long createdTime, long serverId, String extraInfo,
                    String extraNotes, String extraCode, Boolean isActive, int sortOrder,
                    Double latitude, Double longitude) {
        this.id = id;
        this.name = name;
        this.code = code;
        this.category = category;
        this.modifiedTime = modifiedTime;
        this.createdTime = createdTime;
        this.lastSyncTime = lastSyncTime;
        this.serverId = serverId;
        this.extraInfo = extraInfo;
        this.extraNotes= extraNotes;
        this.extraCode = extraCode;
        this.isActive = isActive;
        this.sortOrder = sortOrder;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Returns null as soon as a role fetch leaves an error on errorReporter. If an exception is
     * thrown instead, the error is recorded and whatever was gathered so far (possibly nothing) is
     * still returned, sorted.
     */
    public ArrayList<Activity2> loadActivities(Context context, ErrorReporter errorReporter) {
    	SparseArray<Activity2> mapOfActivities = new SparseArray<>();
    	try {
            ApiClient apiClient = new ApiClient(context);
            WhiteGlovePreferences prefs = WhiteGlovePreferences.getInstance(context.getApplicationContext());
    		// Only the user id is filled in, e.g. fcId 42 gives
    		// "/GetAvailableTimeTrackActivities/42"; the role is carried by the client instead.
    		String url = "/GetAvailableTimeTrackActivities/{userId}".replaceAll(Pattern.quote("{userId}"), Integer.toString(prefs.getFcId()));

            // Only the first matching branch runs, so a user holding DA, MUO, FIELDCONSULTANT and
            // DISTRICTMANAGER gets just the DA and MUO lists.
            List<String> roles = ((WhiteGloveApp) context.getApplicationContext()).getCachedIds();

            // If they are a DA && MUO Combo
            if (roles.contains("DA") && roles.contains("MUO")) {
                // Get DA Activities
                fetchActivitiesForRole(apiClient, "DA", url, mapOfActivities, errorReporter);
                if (errorReporter.hasError()) return null;
                // Get the MUO Activities
                fetchActivitiesForRole(apiClient, "MUO", url, mapOfActivities, errorReporter);
                if (errorReporter.hasError()) return null;
                // They must be a non DA/MUO Combo
            } else if (roles.contains("FIELDCONSULTANT") && roles.contains("DISTRICTMANAGER")) {
                // Get FC Activities
                fetchActivitiesForRole(apiClient, "FIELDCONSULTANT", url, mapOfActivities, errorReporter);
                if (errorReporter.hasError()) return null;
                // Get DM Activities
                fetchActivitiesForRole(apiClient, "DISTRICTMANAGER", url, mapOfActivities, errorReporter);
                if (errorReporter.hasError()) return null;
            } else {
                // otherwise just fetch activities by session role
                fetchActivitiesForRole(apiClient, prefs.getSessionRole(), url, mapOfActivities, errorReporter);
                if (errorReporter.hasError()) return null;
            }
        } catch(Exception ex) {
            errorReporter.setError(ex, "client", -1);
        }
    	
    	// SparseArray yields values in ascending id order; the sort below replaces that with name
    	// order.
    	ArrayList<Activity2> arlActivities = new ArrayList<>();
        for (int i = 0; i < mapOfActivities.size(); i++) {
            arlActivities.add(mapOfActivities.valueAt(i));
        }

        Collections.sort(arlActivities, new ActivityNameComparator());

        return arlActivities;
    }

    /**
     * Adds one role's activities to the shared map; JSONException from missing required keys
     * propagates to loadActivities' catch.
     */
    void fetchActivitiesForRole(ApiClient apiClient, String role, String url, SparseArray<Activity2> mapOfActivities, ErrorReporter errorReporter) throws JSONException {

        // Set before the request so this call is made under the given role; the same client is
        // reused for the next role.
        apiClient.role = role;
        ErrorReporter errorReporter2 = apiClient.get(url, (Map) null, errorReporter);
        if (errorReporter2.hasError()) return;

        // The response body is read from the reporter's label.
        JSONObject mainObject = new JSONObject(errorReporter2.label);

        // Case-insensitive, so "success" or "SUCCESS" are accepted too.
        if (mainObject.getString("status").equalsIgnoreCase("Success")) {
            JSONArray array = mainObject.getJSONArray("activities");
            for(int i=0; i < array.length(); i++) {
                // Avoid duplicates in the case the FC/DM also has an MUO/DA combo
                int id = array.getJSONObject(i).getInt("id");
                Activity2 activity2 = mapOfActivities.get(id);
                if (activity2 != null) {
                    activity2.roles += "|" + role;
                } else {
                    String name = array.getJSONObject(i).getString("name");
                    int eval = array.getJSONObject(i).getInt("eval");
                    // storeRequired and isTimeOff default to 0 when absent, while name and eval
                    // must be present.
                    int storeRequired = array.getJSONObject(i).optInt("storeRequired", 0);
                    int isTimeOff = array.getJSONObject(i).optInt("isTimeOff", 0);
                    Activity2 objActivity = new Activity2(id, name, eval, storeRequired, isTimeOff, role);
                    mapOfActivities.put(id, objActivity);
                }

            }
        } else {
            // The server's message is set on the reporter returned by get, prefixed for display.
            String errorMessage = mainObject.getString("errorMessage");
            errorReporter2.setMessage(ActivityHelper.newBuilder("Server error retrieving Activities: ").append(errorMessage).toString());
            return;
        }
    }

    /**
     * Case-insensitive first match over the app's cached list; -1 when the list is null, empty or
     * has no match.
     */
    public int getIdByName(Context context, String name) {
    	WhiteGloveApp wga = ((WhiteGloveApp)context.getApplicationContext());
    	List<Activity2> activities = wga.getNearbyStores();
    	if(activities == null || activities.size() == 0) {
    		return -1;
    	}
    	for(Activity2 a : activities) {
    		if(a.name.equalsIgnoreCase(name))
    			return a.id;
    	}   	
		return -1;    	
    }
    
    /**
     * Same name search, but an empty cache is refilled from the local activity table; returns 0
     * when that read throws or no name matches.
     */
    public int getStoreRequiredByName(Context context, String name) {    	
    	WhiteGloveApp wga = ((WhiteGloveApp)context.getApplicationContext());
    	List<Activity2> activities = wga.getNearbyStores();
    	if(activities == null || activities.size() == 0) {
    		try {
				AvailableActivityStore availableActivityStore = new AvailableActivityStore(context);
				availableActivityStore.open();
				activities = availableActivityStore.getAll();
			} catch (Exception e) {
				return 0;
			}
    	}
    	for(Activity2 a : activities) {
    		if(a.name.equalsIgnoreCase(name))
    			return a.storeRequired;
    	}   	
		return 0;
    }
    
}
