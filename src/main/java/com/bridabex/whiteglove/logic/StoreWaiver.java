/*
 * Loads a store's waivers, preferring the server and falling back to a cached copy.
 * fetchWaiversJson asks the server when online, saves every good response to the cache, and uses
 * the cache when the request fails or the device is offline, provided a copy exists and the caller
 * allows it. fetchWaivers turns the storeWaivers array of that JSON into StoreWaiver objects,
 * stopping early when the task is cancelled.
 */
package com.bridabex.whiteglove.logic;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import com.bridabex.whiteglove.core.ApiClient;
import com.bridabex.whiteglove.core.ErrorReporter;

public class StoreWaiver {
	public String description;
	public String comments;
	public String effectiveDate;
	public String expiredDate;
	public StoreWaiver(String description, String comments, String effectiveDate, String expiredDate) {
		super();
		this.description = description;
		this.comments = comments;
		this.effectiveDate = effectiveDate;
		this.expiredDate = expiredDate;
	}

	public StoreWaiver() {
		super();
	}


	public JSONObject fetchWaiversJson(Context context, int storeId, String storeNumber, ErrorReporter error, Boolean useCache){
		JSONObject obj = null;
		try {
            JsonCache cache = new JsonCache(context);
            // The cache is checked up front under the store number and the waivers key, so whether
            // a fallback exists is known before any request.
            Boolean hasJson = cache.cacheExists(storeNumber, "waivers", -1, -1);
            ApiClient apiClient = new ApiClient(context);
            if (apiClient.isOnline()) {
				String url = "/GetStoreWaivers/{storeId}";
				url = url.replaceAll(Pattern.quote("{storeId}"), Integer.toString(storeId));
				error = apiClient.get(url, error);
				if (error.hasError()) {
					// Both a cached copy and useCache are needed; resetting the error lets the
					// caller treat the cached data as a success.
					if(hasJson && useCache){
						error.reset();
						String jsonStr = cache.loadJson(storeNumber,"waivers",-1,-1);
						obj = new JSONObject(jsonStr);
					}
					else {
						error.reset();
						error.setMessage("Could not connect to the server and no data found in cache. Please try again later.");
						obj = null;
					}
				} else {
					obj = new JSONObject(error.label);
					// Each successful response overwrites the cache, so later offline calls get
					// the newest copy.
					cache.saveJson(error.label, storeNumber, "waivers", -1, -1);
				}
			}else{
                if(hasJson && useCache){
                    String jsonStr = cache.loadJson(storeNumber,"waivers",-1,-1);
                    obj = new JSONObject(jsonStr);
                }
                else{
                    error.reset();
                    error.setMessage("Could not connect to the server and no data found in cache. Please try again later.");
                    obj = null;
                }
            }
		} catch (Exception ex) {
			error.setError(ex,"client",-1);
		}
		return obj;
	}

	public List<StoreWaiver> fetchWaivers(Context context,int storeId, String storeNumber, AsyncTask<?, ?, ?> task, ErrorReporter error,Boolean cacheMode){
		List<StoreWaiver> waivers = new ArrayList<StoreWaiver>();
		try {
            JSONObject obj = this.fetchWaiversJson(context,storeId,storeNumber,error,cacheMode);
            if(error.hasError()){
                // A reported error gives null, while no JSON without an error gives an empty list,
                // so callers can tell the two apart.
                return null;
            }
            if(obj == null)
                return waivers;
            // A missing storeWaivers key throws; the catch records it and the empty list is
            // returned.
            JSONArray jarray = obj.getJSONArray("storeWaivers");
            for (int i = 0; i < jarray.length(); i++) {
                // A cancelled task returns the waivers read so far.
                if(task != null)
                    if(task.isCancelled())
                        return waivers;
                JSONObject jo = jarray.getJSONObject(i);
                StoreWaiver waiver = new StoreWaiver(jo.getString("description"),jo.getString("comments"),jo.getString("effectiveDate"),jo.getString("expiredDate"));
                waivers.add(waiver);
            }
		}catch (Exception ex){
			error.setError(ex,"client",-1);
		}
		return waivers;
	}
}
