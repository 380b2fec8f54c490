/*
 * Searches the server for district managers that match a text string and a store number, and maps
 * each JSON entry in the reply onto a new DistrictManager.
 */
package com.bridabex.whiteglove.logic;

import android.content.Context;

import com.bridabex.whiteglove.core.ApiClient;
import com.bridabex.whiteglove.core.ErrorReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class DistrictManager {

	/**
	 * Stays -1 only on instances that were not filled from a server reply.
	 */
	public int dmId = -1;
	public String email,firstName,lastName,phone;
	public List<DistrictManager> searchDistrictManagers(Context androidContext, String searchString, String storeNumber, ErrorReporter er) {
		ApiClient client = null;
        
        try {
        	client = new ApiClient(androidContext);
        	String controllerName = "/DistrictManager/SearchString/{searchString}/{storeNumber}";
        	// Only the search text is URL-encoded; the store number is inserted exactly as given.
        	controllerName = controllerName.replaceAll(Pattern.quote("{searchString}"), client.urlEncode(searchString));
        	controllerName = controllerName.replaceAll(Pattern.quote("{storeNumber}"), storeNumber);
    	    er = client.get(controllerName,er);
    	    if (er.hasError()) return null;
    	    // The reply is read as a bare JSON array with no status wrapper; any network or parse
    	    // error returns null, with the details left in er.
    	    JSONArray jsonArray = new JSONArray(er.label);
			ArrayList<DistrictManager> results = new ArrayList<DistrictManager>();
			for (int i=0; i<jsonArray.length(); i++)
			{
				DistrictManager dm;
				dm = new DistrictManager();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				dm.dmId = jsonObject.getInt("dmId");
				dm.email = jsonObject.getString("email");
				dm.firstName = jsonObject.getString("firstName");
				dm.lastName = jsonObject.getString("lastName");
				dm.phone = jsonObject.getString("phone");
				results.add(dm);
			}
			return results;
        } catch(Exception e) {
        	er.setError(e, "client", -1);
        	return null;
        }
	}

}
