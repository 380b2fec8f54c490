package com.bridabex.whiteglove.logic;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import com.bridabex.whiteglove.core.ApiClient;
import com.bridabex.whiteglove.core.ErrorReporter;

/**
 * One key/value attribute of a store, grouped by section. Instances sort by the numeric prefix
 * before the first dash of the section, then of the key.
 */
public class StoreAttributes implements Comparable {
	
	public String attributeKey;
	public String attributeValue;
	public Boolean isPrimary = false;
	public String section;

	public StoreAttributes(String section, String attributeKey, String attributeValue) {
		this.attributeKey = attributeKey;
		this.attributeValue = attributeValue;
		this.section = section;
	}
	
	/**
	 * Fetches attributes for all stores under the preference fcId. On failure it returns null and
	 * the error is left in the reporter.
	 */
	public JSONArray fetchStoreAttributes(Context context, ErrorReporter errorReporter, String specificStores) {
		try {
			WhiteGlovePreferences preferences = WhiteGlovePreferences.getInstance(context);
			ApiClient client = new ApiClient(context);

			String path = "/StoreAttributes/fcID/{fcId}";
			path = path.replaceAll(Pattern.quote("{fcId}"), Integer.toString(preferences.getFcId()));

			if (specificStores != null) {
				path += "?storeNumbers=" + specificStores;
			}

			errorReporter = client.get(path, errorReporter);
			if (errorReporter.hasError()) {
				return null;
			}

			// create an array of attributes from the response
			return new JSONArray(errorReporter.label);

		} catch (Exception e) {
			errorReporter.setError(e, "client", -1);
			return null;
		}
		
	}
	
	@Override
	public int compareTo(Object compareStore) {
		
		// determine if we should compare sections or keys
		StoreAttributes compareAttribute = (StoreAttributes) compareStore;
		// Sections are matched ignoring case. Different section names with the same numeric prefix
		// compare as equal.
		if (this.section.equalsIgnoreCase(compareAttribute.section)) {
			
			// compare the numeric prefix before the first dash
			String keyParts1[] = this.attributeKey.split("-");
			String keyParts2[] = compareAttribute.attributeKey.split("-");
			
		    // Numeric comparison puts "2-x" before "10-y", which plain string order would reverse.
		    // A key or section without an integer before the first dash throws
		    // NumberFormatException.
		    return Integer.valueOf(keyParts1[0]).compareTo(Integer.valueOf(keyParts2[0]));
			
		} else {
			
			String sectionParts1[] = this.section.split("-");
			String sectionParts2[] = compareAttribute.section.split("-");
			
			return Integer.valueOf(sectionParts1[0]).compareTo(Integer.valueOf(sectionParts2[0]));
			
			
		}
	    
	}
	
	public StoreAttributes() {
		
	}

	/**
	 * Returns the store's attributes object. The cached copy is wrapped as {"attributes": ...} and
	 * unwrapped on every cache read, so all writes and reads must keep that wrapper. It falls back
	 * to the cache only when allowAnyAge is true.
	 */
	public JSONObject getStoreAttributes(
			Context context, int storeId, String storeNumber,
			ErrorReporter errorReporter, Boolean allowAnyAge) {
		
		try {
			
			JsonCache cacheManager = new JsonCache(context);
			ApiClient client = new ApiClient(context);
			
			// do we have an older version of this cached?
			Boolean cacheExists = cacheManager.cacheExists(storeNumber, "attributes", -1, -1);
			if (client.isOnline()) {
				
				errorReporter = client.get("/GetStoreAttributes/{storeId}".replaceAll(Pattern.quote("{storeId}"), Integer.toString(storeId)), errorReporter);
				if (errorReporter.hasError()) {
					if (cacheExists && allowAnyAge == true) {
						errorReporter.reset();
						String jsonResponse = cacheManager.loadJson(storeNumber, "attributes", -1, -1);
						return new JSONObject(jsonResponse).getJSONObject("attributes");
					}
					errorReporter.reset();
					errorReporter.setMessage("Could not connect to the server and no data found in cache. Please try again later.");
					return null;
				}
				
				JSONObject result = new JSONObject(errorReporter.label);
				
				// before returning, cache it
				JSONObject original = new JSONObject();
				// Wrapping the response under "attributes" matches the getJSONObject("attributes")
				// used by both fallback branches.
				original.put("attributes", result);
				cacheManager.saveJson(original.toString(), storeNumber, "attributes", -1, -1);
				
				return result;		
		
			} else {

				// If we are not connect and we have anything at all in the cache,
				// we should return that. Otherwise, set an error.
				if (cacheExists && allowAnyAge == true) {
					String jsonResponse = cacheManager.loadJson(storeNumber, "attributes", -1, -1);
					return new JSONObject(jsonResponse).getJSONObject("attributes");
				}

				errorReporter.reset();
				errorReporter.setMessage("Could not connect to the server and no data found in cache. Please try again later.");
				return null;
				
			}	
		} catch (Exception e) {
			errorReporter.setError(e, "client", -1);
		}
		
		return null;
		
	}

	/**
	 * Flattens each section object into attributes and returns them sorted. It returns null when
	 * an error is reported, an empty list when there is no data, and a partial list on
	 * cancellation.
	 */
	public List<StoreAttributes> loadStoreAttributes(
			Context context, int storeId, String storeNumber,
			AsyncTask<Void, Integer, List<StoreAttributes>> task,
			ErrorReporter errorReporter, Boolean allowAnyAge) {
		
		List<StoreAttributes> attributes = new ArrayList<StoreAttributes>();
		
		try {
		
			JSONObject attributeResult = getStoreAttributes(context, storeId, storeNumber, errorReporter, allowAnyAge);
			if (errorReporter.hasError()) {
				return null;
			}
			
			if (attributeResult == null) {
				return attributes;
			}
			
			// loop through with the keys
			Iterator<?> sections = attributeResult.keys();
    		while (sections.hasNext()) {
    			
    			// cancel if we instructed this task to quit
    			if (task != null && task.isCancelled()) {
    				return attributes;
    			}
    			
    			String sectionTitle = sections.next().toString();
    			// The top-level "status" entry is response metadata, not a section, so it is
    			// skipped.
    			if (sectionTitle.equalsIgnoreCase("status")) {
    				continue;
    			}
    			
    			JSONObject collection = attributeResult.getJSONObject(sectionTitle);
    			Iterator<?> keys = collection.keys();
    			
    			while (keys.hasNext()) {
    				
    				if (task != null && task.isCancelled()) {
	    				return attributes;
	    			}
    				
    				// create a new key value
    				String key = keys.next().toString();
    				String value = collection.getString(key);
    				
    				// create an attribute for each key from the api and add it to the collection
    				StoreAttributes attribute = new StoreAttributes(sectionTitle, key, value);
    				
    				// we want to mark the first item as being our "primary" storeattribute
    				if (key.startsWith("1-")) {
    					attribute.isPrimary = true;
    				}
    				
    				attributes.add(attribute);
   				   			
    			}
    			
    		}
    		
    		// now we need to sort the collection by section and key
    		Collections.sort(attributes);
			
		} catch (Exception e) {
			errorReporter.setError(e, "client", -1);
			// The list is sorted even after a failure, so callers get the partial results in
			// order.
			Collections.sort(attributes);
		}
		
		return attributes;
	}

}
