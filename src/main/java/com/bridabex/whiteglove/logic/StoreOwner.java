/*
 * Searches store owners on the server by free text and maps each JSON result into a StoreOwner
 * with id, email, names and phone. The search string is URL-encoded before it goes into the path.
 * On success the list comes back, possibly empty; on a reported error or any parse failure the
 * method returns null and the failure is left on the ErrorReporter.
 */
package com.bridabex.whiteglove.logic;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import com.bridabex.whiteglove.core.ApiClient;
import com.bridabex.whiteglove.core.ErrorReporter;

public class StoreOwner{
	public int storeOwnerId = -1;
	public String email;
	public String firstName;
	public String lastName;
	public String phone;


	public List<StoreOwner> searchStoreOwners(Context context,String searchString,ErrorReporter error){
        try {
            ApiClient apiClient = new ApiClient(context);
            String url = "/StoreOwners/SearchString/{searchString}";
            url = url.replaceAll(Pattern.quote("{searchString}"), apiClient.urlEncode(searchString));
            error = apiClient.get(url,error);
            if (error.hasError()) {

            } else {
                // The response body arrives in error.label; a result missing any of the five keys
                // throws, so one bad entry makes the whole search return null.
                JSONArray jarray = new JSONArray(error.label);
                List<StoreOwner> storeOwners = new ArrayList<StoreOwner>();
                for (int i = 0; i < jarray.length(); i++) {
                    StoreOwner storeOwner = new StoreOwner();
                    JSONObject jo = jarray.getJSONObject(i);
                    storeOwner.storeOwnerId = jo.getInt("storeOwnersId");
                    storeOwner.email = jo.getString("email");
                    storeOwner.firstName = jo.getString("firstName");
                    storeOwner.lastName = jo.getString("lastName");
                    storeOwner.phone = jo.getString("phone");
                    storeOwners.add(storeOwner);
                }
                return storeOwners;
            }
        } catch (Exception ex) {
            error.setError(ex, "client", -1);
        }
        return null;
	}
}
