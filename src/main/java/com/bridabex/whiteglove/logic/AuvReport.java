/*
 * Fetches per-store AUV figures and key initiative values from the API and turns them into report
 * rows. The per-store fetches cache each successful response in JsonCache under "auv" or "kpi" for
 * the store number. They fall back to that cache only when allowAnyAge is true. loadReports runs
 * the AUV fetch and then the key initiative fetch, fills the instance's reportYear, reportMonth
 * and fieldValues, and returns one AuvReport per AUV entry. The client returns an ErrorReporter,
 * and the response body is read from its label. Failures are recorded on the reporter with the tag
 * "client" and code -1.
 */
package com.bridabex.whiteglove.logic;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import com.bridabex.whiteglove.core.ApiClient;
import com.bridabex.whiteglove.core.ErrorReporter;

public class AuvReport {

	/**
	 * reportYear and reportMonth are copied as strings from the key initiative response by
	 * loadReports.
	 */
	public String reportYear;
	public String reportMonth;
	/**
	 * Maps each key initiative fieldName to its fieldValue. loadReports clears it at the start,
	 * and a repeated fieldName keeps the last value read.
	 */
	public HashMap<String, String> fieldValues = new HashMap<String, String>();
	
	/**
	 * Each month has a volume and percentage pair, read from the JSON key of the same name.
	 */
	public int januaryVolume;
	public int januaryPercentage;
	public int februaryVolume;
	public int februaryPercentage;
	public int marchVolume;
	public int marchPercentage;
	public int aprilVolume;
	public int aprilPercentage;
	public int mayVolume;
	public int mayPercentage;
	public int juneVolume;
	public int junePercentage;
	public int julyVolume;
	public int julyPercentage;
	public int augustVolume;
	public int augustPercentage;
	public int septemberVolume;
	public int septemberPercentage;
	public int octoberVolume;
	public int octoberPercentage;
	public int novemberVolume;
	public int novemberPercentage;
	public int decemberVolume;
	public int decemberPercentage;
	public int totalVolume;
	public int totalPercentage;
	public int year;

	/**
	 * Copies every month pair, the totals and the year into the new row.
	 */
	public AuvReport(int storeNumber, int januaryVolume, int januaryPercentage, int februaryVolume,
			int februaryPercentage, int marchVolume, int marchPercentage, int aprilVolume, int aprilPercentage,
			int mayVolume, int mayPercentage, int juneVolume, int junePercentage, int julyVolume,
			int julyPercentage, int augustVolume, int augustPercentage, int septemberVolume,
			int septemberPercentage, int octoberVolume, int octoberPercentage, int novemberVolume,
			int novemberPercentage, int decemberVolume, int decemberPercentage, int totalVolume,
			int totalPercentage, int year) {
		
		this.januaryVolume = januaryVolume;
		this.januaryPercentage = januaryPercentage;
		this.februaryVolume = februaryVolume;
		this.februaryPercentage = februaryPercentage;
		this.marchVolume = marchVolume;
		this.marchPercentage = marchPercentage;
		this.aprilVolume = aprilVolume;
		this.aprilPercentage = aprilPercentage;
		this.mayVolume = mayVolume;
		this.mayPercentage = mayPercentage;
		this.juneVolume = juneVolume;
		this.junePercentage = junePercentage;
		this.julyVolume = julyVolume;
		this.julyPercentage = julyPercentage;
		this.augustVolume = augustVolume;
		this.augustPercentage = augustPercentage;
		this.septemberVolume = septemberVolume;
		this.septemberPercentage = septemberPercentage;
		this.octoberVolume = octoberVolume;
		this.octoberPercentage = octoberPercentage;
		this.novemberVolume = novemberVolume;
		this.novemberPercentage = novemberPercentage;
		this.decemberVolume = decemberVolume;
		this.decemberPercentage = decemberPercentage;
		this.totalVolume = totalVolume;
		this.totalPercentage = totalPercentage;
		this.year = year;
	}
	
	/**
	 * Returns the AUV array for the preferences' fcId, or null with the error left on the
	 * reporter.
	 */
	JSONArray fetchAuvData(Context context, ErrorReporter errorReporter, String specificStores) {
		try {
			WhiteGlovePreferences preferences = WhiteGlovePreferences.getInstance(context);
			ApiClient client = new ApiClient(context);

			String path = "/Stores/AUVData/fcId/{fcId}";
			// Pattern.quote makes the braces match literally. The replacement is plain digits, so
			// no regex group references can appear.
			path = path.replaceAll(Pattern.quote("{fcId}"), Integer.toString(preferences.getFcId()));

			if (specificStores != null) {
				// specificStores is appended exactly as given. A null value sends the request
				// without a query string.
				path += "?storeNumbers=" + specificStores;
			}
			
			// The reporter returned by the client replaces the local reference, and the response
			// body is read from its label.
			errorReporter = client.get(path, errorReporter);
			if (errorReporter.hasError()) {
				return null;
			}
			
			// parse the response into an array
			return new JSONArray(errorReporter.label);
			
		} catch (Exception e) {
			// Malformed JSON lands here too, so a bad body returns null rather than throwing.
			errorReporter.setError(e, "client", -1);
			return null;
		}
		
	}
	
	/**
	 * Like fetchAuvData, but the body must be an object. Only its "fields" array is returned, and
	 * a missing "fields" key throws into the catch.
	 */
	JSONArray fetchKeyInitiatives(Context context, ErrorReporter errorReporter, String specificStores) {
		try {
			WhiteGlovePreferences preferences = WhiteGlovePreferences.getInstance(context);
			ApiClient client = new ApiClient(context);

			String path = "/KeyInitiatives/fcId/{fcId}";
			path = path.replaceAll(Pattern.quote("{fcId}"), Integer.toString(preferences.getFcId()));

			if (specificStores != null) {
				path += "?storeNumbers=" + specificStores;
			}
			errorReporter = client.get(path, errorReporter);
			
			if (errorReporter.hasError()) {
				return null;
			}
			
			// read the fields array from the response
			JSONObject result = new JSONObject(errorReporter.label);
			return result.getJSONArray("fields");
			
		} catch (Exception e) {
			errorReporter.setError(e, "client", -1);
			return null;
		}
		
	}
	
	/**
	 * Returns the first AUV result for one store and caches it under "auv" for this store number.
	 * Cached data is used only when allowAnyAge is true and the request fails or there is no
	 * connection. With no usable cache the reporter gets a message and the method returns null.
	 */
	JSONObject getAuvData(int storeId, String storeNumber, Context context, ErrorReporter errorReporter, Boolean allowAnyAge) {
		try {
			
			JsonCache cacheManager = new JsonCache(context);
			ApiClient client = new ApiClient(context);
			
			// do we have an older version of this cached?
			Boolean cacheExists = cacheManager.cacheExists(storeNumber, "auv", -1, -1);
			
			// When offline, the request is skipped entirely and only the cache can answer.
			if (client.isOnline()) {
				
			    JSONObject message = new JSONObject();
			    JSONArray array = new JSONArray();
			    // Sends a body of the form {"storeIds":[storeId]}, asking for a single store.
			    array.put(0, storeId);
			    message.put("storeIds", array);

				errorReporter = client.post("/Stores/AUVData", message, null, errorReporter);
				if (errorReporter.hasError()) {
					if (cacheExists && allowAnyAge == true) {
						// Resetting clears the request error, so a caller that checks hasError
						// goes on using the cached data.
						errorReporter.reset();
						String jsonResponse = cacheManager.loadJson(storeNumber, "auv", -1, -1);
						return new JSONObject(jsonResponse);
					}
					errorReporter.reset();
					errorReporter.setMessage("Could not connect to the server and no data found in cache. Please try again later.");
					return null;
				}
				// return the results of the call
				
				JSONArray resultObjects = client.parseArray(errorReporter);
				// An empty array returns null without setting an error and without touching the
				// cache. loadReports then returns an empty list.
				if (resultObjects.length() == 0) {
					return null;
				}
				
				// Only the first element is kept and cached. Later stores in the array are
				// ignored.
				JSONObject result = resultObjects.getJSONObject(0);
				
				// before returning, cache it
				cacheManager.saveJson(result.toString(), storeNumber, "auv", -1, -1);
				
				return result;	
				
			} else {

				// If we are not connect and we have anything at all in the cache,
				// we should return that. Otherwise, set an error.
				if (cacheExists && allowAnyAge == true) {
					String jsonResponse = cacheManager.loadJson(storeNumber, "auv", -1, -1);
					return new JSONObject(jsonResponse);
				}
				
				errorReporter.reset();
				errorReporter.setMessage("Could not connect to the server and no data found in cache. Please try again later.");
				return null;
				
			}	
		} catch (Exception e) {
			// Control falls through to the final return null after the error is recorded.
			errorReporter.setError(e, "client", -1);
		}
		
		return null;
		
		
	}
	
	/**
	 * Gets the store's latest key initiative object by storeId. It uses the same online, fallback
	 * and error rules as getAuvData, but caches the raw body under "kpi".
	 */
	JSONObject getLatestKeyInitiative(int storeId, String storeNumber, Context context,
			ErrorReporter errorReporter, Boolean allowAnyAge) {
		
		try {
			
			JsonCache cacheManager = new JsonCache(context);
			
			// do we have an older version of this cached?
			Boolean cacheExists = cacheManager.cacheExists(storeNumber, "kpi", -1, -1);
			
			ApiClient client = new ApiClient(context);
			if (client.isOnline()) {
				
				String path = "/GetLatestMonthlyKeyInitiative/{storeId}";
				errorReporter = client.get(path.replaceAll(Pattern.quote("{storeId}"), Integer.toString(storeId)), errorReporter);
				if (errorReporter.hasError()) {
					
					// clear any errors that may exist from error reporter
					if (cacheExists && allowAnyAge == true) {
						errorReporter.reset();
						String jsonResponse = cacheManager.loadJson(storeNumber, "kpi", -1, -1);
						return new JSONObject(jsonResponse);
					}
					errorReporter.reset();
					errorReporter.setMessage("Could not connect to the server and no data found in cache. Please try again later.");
					return null;
					
				}
				
				// The body is parsed before it is saved. A malformed body therefore throws to the
				// catch and is never cached.
				JSONObject result = new JSONObject(errorReporter.label);
				
				// before returning, cache it
				cacheManager.saveJson(errorReporter.label, storeNumber, "kpi", -1, -1);
				
				return result;
				
			} else {
				
				// If we are not connect and we have anything at all in the cache,
				// we should return that. Otherwise, set an error.
				if (cacheExists && allowAnyAge == true) {
					String jsonResponse = cacheManager.loadJson(storeNumber, "kpi", -1, -1);
					return new JSONObject(jsonResponse);
				}
				
				errorReporter.reset();
				errorReporter.setMessage("Could not connect to the server and no data found in cache. Please try again later.");
				return null;
			}
			
		} catch (Exception e) {
			errorReporter.setError(e, "client", -1);
			return null;
		}
			
	}
	/**
	 * Leaves every month value at 0 and the report strings null.
	 */
	public AuvReport() {
		
	}

	/**
	 * Each failed fetch returns the list built so far, which is empty at those points. For
	 * example, fields [{"fieldName":"A","fieldValue":"5"}] leave fieldValues as {"A":"5"} before
	 * any row is built.
	 */
	public List<AuvReport> loadReports(Context context, int storeId, String storeNumber,
			AsyncTask<Void, Integer, List<String>> task, ErrorReporter errorReporter,
			Boolean allowAnyAge) {
		List<AuvReport> results = new ArrayList<AuvReport>();
		
		// start over with the key initiative values
		fieldValues.clear();
		
		try {
			
			JSONObject auvFeedResult = getAuvData(storeId, storeNumber, context, errorReporter, allowAnyAge);
			// A null AUV result without an error still goes on to load key initiatives.
			if (errorReporter.hasError()) {
				return results;
			}
			
			// make a call to fetch the latest key initiatives for this store
			JSONObject kpiFeedResult = getLatestKeyInitiative(storeId, storeNumber, context, errorReporter, allowAnyAge);
			if (errorReporter.hasError()) {
				return results;
			}
			
	        // With no key initiative result, reportYear and reportMonth keep whatever the previous
	        // call set, even though fieldValues was cleared.
	        if (kpiFeedResult != null) {
		        reportYear = kpiFeedResult.getString("year");
		        reportMonth = kpiFeedResult.getString("month");

		        JSONArray fields = kpiFeedResult.getJSONArray("fields");
		        for (int i = 0; i < fields.length(); i++) {
		        	// check to see if we should cancel this before moving on
		        	if (task != null && task.isCancelled()) {
		        		return results;
		        	}
		        	fieldValues.put(
		        			fields.getJSONObject(i).getString("fieldName"), 
		        			fields.getJSONObject(i).getString("fieldValue"));
		        }
		    }
	        
	        // check to make sure we have an array of results
	        if (auvFeedResult == null) {
	        	return results;
	        }
	        
	        // optJSONArray gives null for a missing or non-array "AUVData", so the result is an
	        // empty list instead of an exception.
	        JSONArray auvFeedEntries = auvFeedResult.optJSONArray("AUVData");
	        if (auvFeedEntries == null) {
	        	return results;
	        }
	        
	        // we've got an array of documents to loop through
	        for(int i = 0; i < auvFeedEntries.length(); i++) {
	        	// check to see if we should cancel this before moving on
	        	if (task != null && task.isCancelled()) {
	        		return results;
	        	}
	        	
	        	JSONObject entry = auvFeedEntries.getJSONObject(i);
	        	// Every key is read with getInt, so a missing or non-numeric key throws to the
	        	// catch. The rows added before that point stay in the list. With three entries
	        	// where the second lacks "mayPercentage", the caller gets one report and the
	        	// reporter holds the error.
	        	results.add(new AuvReport(
	        			storeId, 
	        			entry.getInt("januaryVolume"), entry.getInt("januaryPercentage"), 
	        			entry.getInt("februaryVolume"), entry.getInt("februaryPercentage"), 
	        			entry.getInt("marchVolume"), entry.getInt("marchPercentage"), 
	        			entry.getInt("aprilVolume"), entry.getInt("aprilPercentage"), 
	        			entry.getInt("mayVolume"), entry.getInt("mayPercentage"), 
	        			entry.getInt("juneVolume"), entry.getInt("junePercentage"), 
	        			entry.getInt("julyVolume"), entry.getInt("julyPercentage"), 
	        			entry.getInt("augustVolume"), entry.getInt("augustPercentage"), 
	        			entry.getInt("septemberVolume"), entry.getInt("septemberPercentage"), 
	        			entry.getInt("octoberVolume"), entry.getInt("octoberPercentage"), 
	        			entry.getInt("novemberVolume"), entry.getInt("novemberPercentage"),
	        			entry.getInt("decemberVolume"), entry.getInt("decemberPercentage"), 
	        			entry.getInt("totalVolume"), entry.getInt("totalPercentage"), entry.getInt("year")));
	        }

		} catch (Exception e) {
			errorReporter.setError(e, "client", -1);
		}
		
		return results;
		
	}

	/**
	 * Posts with no body to the fcId's PDF report path. Returns true only when the response status
	 * equals "Success", ignoring case.
	 */
	public Boolean requestPdfReport(Context context, AsyncTask<Void, Integer, Boolean> task, ErrorReporter errorReporter) {
		
		try {
			// The preferences are looked up through the application context.
			WhiteGlovePreferences preferences = WhiteGlovePreferences.getInstance(context.getApplicationContext());
			ApiClient client = new ApiClient(context);
			
			String path = "/KeyInitiatives/PDFReport/fcId/{fcId}";
			errorReporter = client.post(
					path.replaceAll(Pattern.quote("{fcId}"), Integer.toString(preferences.getFcId())), 
					null, null, errorReporter);
			
			if (errorReporter.hasError()) {
				return false;
			}
			
			JSONObject result = new JSONObject(errorReporter.label);
			// A response without "status" throws here and is reported through the catch, which
			// returns false.
			if (!result.getString("status").equalsIgnoreCase("Success")) {
				// The server's errorMessage becomes the reporter's message.
				errorReporter.setMessage(result.getString("errorMessage"));
				return false;
			}
			
			return true;
			
		} catch (Exception e) {
			errorReporter.setError(e, "client", -1);
			return false;
		}
	}

}
