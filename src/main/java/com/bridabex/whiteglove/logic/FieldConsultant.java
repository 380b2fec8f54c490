/*
 * Models a field consultant and loads either the plain roster or a live work-status view for the
 * supervisor whose id is stored in WhiteGlovePreferences. loadWorkStatus makes two server calls in
 * a fixed order. The time report builds one FieldConsultant per entry and indexes them in
 * fieldConsultantsById, and then the locations reply is matched against that map to attach
 * LocatorEntry positions. The map belongs to the calling instance and is cleared at the start of
 * each call. Both loaders return null on failure, with the cause left in the ErrorReporter.
 */
package com.bridabex.whiteglove.logic;

import android.content.Context;
import android.os.AsyncTask;

import com.bridabex.whiteglove.core.ApiClient;
import com.bridabex.whiteglove.core.ErrorReporter;
import com.bridabex.whiteglove.business.locator.LocatorEntry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class FieldConsultant implements Comparable{

	public int fcId = -1;
	public String fcName, city, storeNumber, startTime, activityName, hoursWorked;
	public Double distanceFromStore;
	public Boolean isLoggedIn=false, isLunch=false, isBreak=false;
	public List<LocatorEntry> locations;
	/**
	 * Maps each fcId, written as a decimal string, to the consultant built during the current
	 * loadWorkStatus call; it is keyed by string because the locations reply is read with
	 * getString.
	 */
	HashMap<String,FieldConsultant> fieldConsultantsById;
	public FieldConsultant() {
		this.fieldConsultantsById = new HashMap<String,FieldConsultant>();
	}
	
	//will sort items with latest startTime first
	@Override
	public int compareTo(Object  another) {
		FieldConsultant anotherFc = (FieldConsultant) another;
		if (startTime == null) //for items without a startime, just sort by fcName
			return fcName.compareTo(anotherFc.fcName);
		else {//sort by startTime
		    // Builds a new US-locale formatter on each call; Z expects an offset such as +0200. If
		    // either time fails to parse, including when only the other item lacks a start time,
		    // the pair counts as equal. Example: 10:00 against 09:00 gives +1 from Long.compareTo,
		    // which is negated to -1, so 10:00 sorts first.
		    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
		    Date date1 = null;
		    Date date2 = null;
		    try {
				date1 = sdf.parse(startTime);
				date2 = sdf.parse(anotherFc.startTime);
				Long time1 = Long.valueOf(date1.getTime());
				Long time2 = Long.valueOf(date2.getTime());
				int retval = time1.compareTo(time2);
				if (retval != 0) {
					retval = -retval; //invert sign so that later start times sort first
				}
				return retval;
			} catch (Exception e) {
				return 0;
			}
		}
	}
	
	@Override
	public String toString() {
		return fcName;
	}
	/**
	 * Fetches the supervisor's roster; only fcId and fcName are set, so if these entries are
	 * sorted, compareTo falls back to name order.
	 */
	public List<FieldConsultant> loadFieldConsultants(Context androidContext, ErrorReporter er) {
        // Attempt to fetch field consultants from server
        ApiClient client = null;
        List<FieldConsultant> results = new ArrayList<FieldConsultant>();
        try {
        	WhiteGlovePreferences p = WhiteGlovePreferences.getInstance(androidContext.getApplicationContext());
        	client = new ApiClient(androidContext);
        	String controllerName = "/Supervisor/FieldConsultants/{supervisorId}";
    	    // The supervisor id is the fcId stored in preferences.
    	    controllerName = controllerName.replaceAll(Pattern.quote("{supervisorId}"), Integer.toString(p.getFcId()));
    	    er = client.get(controllerName,er);
    	    if(er.hasError())
    	    	return null;
        	JSONArray  jsonArray = new JSONArray(er.label);
        	for (int i=0; i<jsonArray.length(); i++)
        	{
        		JSONObject jsonObject = jsonArray.getJSONObject(i);
        		FieldConsultant fc = new FieldConsultant();
        		fc.fcId = jsonObject.getInt("id");
        		fc.fcName = jsonObject.getString("name");
        		results.add(fc);
        	}
        } catch(Exception e) {
        	er.setError(e, "client", -1);
	    	return null;
        }
        return results;
	}

	/**
	 * currentTask may be null. When it is given, cancellation is checked before each time report
	 * entry and makes the method return null, but it is not checked during the locations phase.
	 */
	public List<FieldConsultant> loadWorkStatus(Context androidContext, ErrorReporter er, AsyncTask<Void, Integer, List<FieldConsultant>> currentTask) {
		List<FieldConsultant> results = new ArrayList<FieldConsultant>();
		// Cleared first so that ids from a previous call cannot receive this call's locations.
		fieldConsultantsById.clear();
		
		WhiteGlovePreferences p = null;
		ApiClient client = null;
		String controllerName = "/Supervisor/TimeReport/{supervisorId}";
		try {
        	p = WhiteGlovePreferences.getInstance(androidContext.getApplicationContext());
        	client = new ApiClient(androidContext);
    	    controllerName = controllerName.replaceAll(Pattern.quote("{supervisorId}"), Integer.toString(p.getFcId()));
    	    er = client.get(controllerName,er);
    	    if(er.hasError())
    	    	return null;
    	    JSONObject jsonObject = new JSONObject(er.label);
    	    String statusStr = jsonObject.getString("status");
    	    // Any status other than Success, compared case-insensitively, aborts with a generic
    	    // message.
    	    Boolean status = statusStr.equalsIgnoreCase("Success") ? true : false;
    	    if (!status) {
    	    	er.setMessage("Error on server while getting Who's Working data.");
        	    return null;
    	    }
    	    JSONArray  jsonArray = jsonObject.getJSONArray("timeReport");
    	    int length = jsonArray.length();
    	    for (int i=0; i<length; i++) {
    	    	if (currentTask !=null && currentTask.isCancelled()) {
    	    		return null;
    	    	}
    	    	jsonObject = jsonArray.getJSONObject(i);
        		FieldConsultant fc = new FieldConsultant();
        		Boolean last = i==0;
        		// Every key read here with a get method must be present, or the JSONException ends
        		// the whole load with null.
        		fc.fcId = jsonObject.getInt("fcId");
        		fc.fcName = jsonObject.getString("fcName");
        		Boolean hasActivity = jsonObject.getBoolean("hasActivity");
        		fc.isLoggedIn = jsonObject.getBoolean("isLoggedIn");
        		fc.startTime = jsonObject.getString("startTime");
        		String endTime = jsonObject.getString("endTime");
        		fc.activityName = jsonObject.getString("activityName");
        		fc.storeNumber = jsonObject.getString("storeNumber");
        		fc.city = jsonObject.getString("city");
        		fc.isLunch = jsonObject.getBoolean("isLunch");
        		fc.isBreak = jsonObject.getBoolean("isBreak");
        		// optDouble gives NaN when distanceFromStore is missing, instead of throwing.
        		fc.distanceFromStore = jsonObject.optDouble("distanceFromStore");
        		fc.hoursWorked = jsonObject.getString("hoursWorked");
        		Boolean isEval = jsonObject.getBoolean("isEval");
        		Boolean storeRequired = jsonObject.getBoolean("storeRequired");
        		results.add(fc);
        		// An empty string and the text null both count as missing; the replacement also
        		// shows up in results, because fc is the same object the list holds.
        		if (fc.startTime == null || fc.startTime.trim().equals("") || fc.startTime.trim().toLowerCase(Locale.US).equals("null"))
        		{
    	    		//set start time to far in the past - can't sort without it
        			fc.startTime  = "1980-10-03T10:00:00+2000";
        		}
        	
        		// A duplicate fcId replaces the earlier map entry, but both consultants stay in
        		// results.
        		fieldConsultantsById.put(String.valueOf(fc.fcId), fc);
    	    }
    	    //Load Locations
    		controllerName = "/Supervisor/Locations/{supervisorId}";
    	    // Uses the same supervisor id as the time report, so each location can be matched to a
    	    // consultant indexed above.
    	    controllerName = controllerName.replaceAll(Pattern.quote("{supervisorId}"), Integer.toString(p.getFcId()));
   		    er = client.get(controllerName,er);
   		    if(er.hasError())
   		    	return null;
   		    JSONArray jsonArrayLocations = new JSONArray(er.label);

   		    // Only the first inner array of the reply is used; an empty outer array throws, and
   		    // the load returns null.
   		    jsonArray =  jsonArrayLocations.getJSONArray(0);
   		    length = jsonArray.length();
   		    for (int i=0; i<length; i++) {

   	    		LocatorEntry le = new LocatorEntry();
   	    		jsonObject = jsonArray.getJSONObject(i);
   	    		String fieldConsultantId = jsonObject.getString("fieldConsultandID");
   	    		FieldConsultant currentFc = fieldConsultantsById.get(fieldConsultantId);
   	    		if (currentFc == null) // User has not been assigned to this supervisor, so don't show their location
   	    			continue;
   	    		String deviceSerial = jsonObject.getString("serialNumber");
   	    		if (deviceSerial==null||deviceSerial.trim().equals("")||deviceSerial.trim().toLowerCase(Locale.US).equals("null"))
   	    			continue; //no device registered to this user.  User not app-enabled
   	    		if (currentFc.isLoggedIn==false && p.getSupervisorLocationShowLoggedOff()==false)
   					continue; //don't include logged out users if the preference is not set.
   	    		String lat = jsonObject.getString("lat");
   	    		String lng = jsonObject.getString("lng");
   	    		if (lat==null||lat.trim().equals("")||lat.trim().toLowerCase(Locale.US).equals("null"))
   	    			continue; //no position reported
	    		if (lng==null||lng.trim().equals("")||lng.trim().toLowerCase(Locale.US).equals("null"))
   	    			continue; //no position reported
	    		// Consultant coordinates are kept as the raw strings, while store coordinates use
	    		// optDouble and become NaN when absent.
	    		le.fcLatitude = lat;
	    		le.fcLongitude = lng;
	    		le.storeLatitude = jsonObject.optDouble("sLat");
	    		le.storeLongitude = jsonObject.optDouble("sLong");
	    		le.title = currentFc.fcName;
	    		le.loggedIn = currentFc.isLoggedIn;
	    		le.onBreak = currentFc.isBreak;
	    		le.onLunch = currentFc.isLunch;
	    		le.storeNumber = currentFc.storeNumber;
	    		le.activityName = currentFc.activityName;
	    		le.timeStamp = jsonObject.getString("lastUpdate");
	    		le.timeZoneOffset = jsonObject.getString("timeZoneOffset");
	    		le.timeZone = jsonObject.getString("timeZoneAbbreviation");
	    		le.accuracy = jsonObject.getString("accuracy");
	    		le.timeZoneOffset = jsonObject.getString("timeZoneOffset");
	    		le.device = deviceSerial;
	    		le.appVersion = jsonObject.getString("deviceVersion");
	    		if (le.timeStamp == null || le.timeStamp.trim().equals("") || le.timeStamp.trim().toLowerCase(Locale.US).equals("null"))
	    		{
	    			//set timestamp to far in the past - can't sort without it
	    			le.timeStamp  = "1980-10-03T10:00:00+2000";
	    		}
	    		// The list is created on first use, so consultants with no usable location keep
	    		// locations as null rather than an empty list.
	    		if (currentFc.locations==null)
	    			currentFc.locations = new ArrayList<LocatorEntry>();
	    		currentFc.locations.add(le);
   		    	
   		    }
    	    // Sorts with compareTo, so the latest start time comes first.
    	    Collections.sort(results);
        } catch(Exception e) {
        	er.setError(e, "client", -1);
	    	return null;
        }
		return results;
	}
}
