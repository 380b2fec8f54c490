/*
 * Fetches the images of one store from the API and keeps each usable entry as a StoreImage with
 * its id and URL. loadStoreImages reads only the first object of the returned array and its
 * storeImages list, skips entries whose URL does not begin with http, and stops early when the
 * given task is cancelled. Failures are recorded on the ErrorReporter instead of being thrown, so
 * the caller always gets a list, possibly empty or partial.
 */
package com.bridabex.whiteglove.logic;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import com.bridabex.whiteglove.core.ApiClient;
import com.bridabex.whiteglove.core.ErrorReporter;

public class StoreImage {
	public int storeImageId;
	public String imageUrl;
	public static String ROLE_STORE = "store";
	public static String ROLE_OWNER = "owner";
	public static String ROLE_MANAGER = "manager";
	public static String ROLE_DISTRICT_MANAGER = "districtManager";
	public StoreImage(String storeNumber, int storeImageId, String imageUrl, String role) {
		super();
		this.storeImageId = storeImageId;
		this.imageUrl = imageUrl;
	}

	public StoreImage() {
		super();
	}


	public List<StoreImage> loadStoreImages(Context context, String storeNumber, AsyncTask<Void, Integer, List <StoreImage>> task, ErrorReporter error){
		List<StoreImage> images = new ArrayList<StoreImage>();
		try {
            ApiClient apiClient = new ApiClient(context);
            String url = "/Store/{StoreNumber}/Images";
            // Pattern.quote makes the braces match as literal text rather than as regex syntax.
            url = url.replaceAll(Pattern.quote("{StoreNumber}"), storeNumber);
			error = apiClient.get(url, error);
			if (error.hasError()) {

			} else {
                String dataString = error.label;
				JSONArray stores = new JSONArray(dataString);
				if (stores.length() == 0)
					return images;
				JSONObject storeVisit = stores.getJSONObject(0);
				JSONArray jarray = storeVisit.optJSONArray("storeImages");
				if (jarray == null || jarray.length() == 0)
					return images;
				for (int i = 0; i < jarray.length(); i++) {
					if (task != null)
						if (task.isCancelled())
							return images;
					JSONObject jo = jarray.getJSONObject(i);
					// The http check ignores case, so a URL starting HTTPS passes; a missing
					// imageURL key throws and ends the loop through the catch, keeping the images
					// already added.
					if(jo.getString("imageURL") == null || jo.getString("imageURL").trim().length() == 0 || !jo.getString("imageURL").toLowerCase(Locale.US).startsWith("http"))
						continue;
					StoreImage storeImage= new StoreImage(storeNumber,jo.getInt("storeImageID"), jo.getString("imageURL"),jo.getString("purpose"));
					images.add(storeImage);
				}
			}
		}catch (Exception ex){
			error.setError(ex,"client",-1);
		}
		return images;
	}
}
