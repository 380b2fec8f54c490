/*
 * Represents a competitor location as a map cluster item and fetches the competitors near a point
 * from the server. fetchNearby fills the coordinates into a REST path, sends it through ApiClient
 * and turns the JSON reply into new Competitor objects. The cluster callbacks expose the stored
 * position and use the name for both the title and the snippet.
 */
package com.bridabex.whiteglove.logic;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.bridabex.whiteglove.core.ApiClient;
import com.bridabex.whiteglove.core.ErrorReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class Competitor implements ClusterItem {

	public Double latitude=0.0, longitude=0.0;
	public String competitorName, competitorId;
	
	public Competitor (String competitorId, String competitorName, Double latitude, Double longitude) {
		this.competitorId = competitorId;
		this.competitorName = competitorName;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * Returns null on any failure, with the reason left in the ErrorReporter; an empty list means
	 * the server reported success but sent no competitors. It reads none of this instance's
	 * fields, so any Competitor, even one built with the no-argument constructor, can call it.
	 */
	public List<Competitor> fetchNearby(	Context androidContext, ErrorReporter er, Double latitude, Double longitude) {
        // Attempt to fetch nearby competitor data from server
        ApiClient client = null;
        List<Competitor> results = new ArrayList<Competitor>();
        try {
        	client = new ApiClient(androidContext);
        	String controllerName = "/Competitors/Location"+ "/lat/{lat}/lng/{lng}/distance/{distance}";
    	    // Pattern.quote makes the braces literal, since replaceAll treats its first argument
    	    // as a regular expression.
    	    controllerName = controllerName.replaceAll(Pattern.quote("{distance}"), Integer.toString(4));
    	    controllerName = controllerName.replaceAll(Pattern.quote("{lat}"), Double.toString(latitude));
    	    controllerName = controllerName.replaceAll(Pattern.quote("{lng}"), Double.toString(longitude));
    	    er = client.get(controllerName,er);
    	    if (er.hasError()) return null;
        	// After a successful get, the response body is read from er.label.
        	JSONObject jsonObject = new JSONObject(er.label);
        	String status = jsonObject.getString("result");
        	if (!status.equalsIgnoreCase("Success")) {
        		er.setMessage("Error returning competitor data: " + jsonObject.getString("errorMessage"));
	    		return null;
        	}
        	JSONArray competitorArray = jsonObject.getJSONArray("competitors");
 
        	int length = competitorArray.length();
        	for (int i=0; i<length; i++)
        	{
        		jsonObject = competitorArray.getJSONObject(i);
        		Competitor c = new Competitor (jsonObject.getString("competitorIdentifier"), jsonObject.getString("competitorName"), jsonObject.getDouble("latitude"), jsonObject.getDouble("longitude"));
        		results.add(c);
        	}
        } catch(Exception e) {
        	// Parse errors, such as a missing key in one entry, also end up here and discard every
        	// competitor already collected.
        	er.setError(e, "client", -1);
        	return null;
        }
        return results;
	}

	public Competitor() {}

	public LatLng toLatLng() {
		LatLng returnValue = new LatLng(latitude, longitude);
		return returnValue;
	}

	@Override
	public LatLng getPosition() {
		return toLatLng();
	}

	@Override
	public String getSnippet() {
		return competitorName;
	}

	@Override
	public String getTitle() {
		return competitorName;
	}

	@Override
	public Float getZIndex() {
		return null;
	}

}
