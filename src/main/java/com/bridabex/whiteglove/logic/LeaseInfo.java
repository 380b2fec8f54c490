/*
 * Loads one store's lease terms from the server, falls back to a cached copy, and copies them into
 * the public fields of this object. getLeaseInfo chooses between a live call, which also refreshes
 * the cache, and the cached JSON, used only when the call fails or the device is offline and the
 * caller allows cache reads. loadLease then fills the fields from the leaseDetails object, or sets
 * storeId to -1 when no data came back. Errors are recorded on the ErrorReporter instead of being
 * thrown.
 */
package com.bridabex.whiteglove.logic;

import android.content.Context;

import org.json.JSONObject;

import com.bridabex.whiteglove.core.ApiClient;
import com.bridabex.whiteglove.core.ErrorReporter;

public class LeaseInfo {

	/// default constructor
	public LeaseInfo(){};

	/**
	 * loadLease also sets -1 when no lease object is available; the field stays 0 if loadLease
	 * returns early on an error before any load.
	 */
	public int  	storeId=0; // if set to -1 from json call there is no lease info
	public String  	autoRenew;
	public double  	auv8Weeks;
	public double  	backRentOwed;
	public double  	basicFixed;
	public String  	caseManager;
	public double  	claimAmt;
	public String  	closedDate;
	public int  	estRenewLia;
	public String  	expiration;
	public double  	kickoutCost;
	public double  	liabilityLimit;
	public double  	monthlyRent;
	public double  	overBasic;
	public String  	reason;
	public String  	remodelDate;
	public int  	remodelLia;
	public int  	remRenwTerms;
	public String  	renewalDue;
	public String  	sectionName;
	public int  	yrsPerTerm;

	/**
	 * Returns the leaseDetails object, or null when no source had data or a step threw; callers
	 * must consult errorReporter to tell a failure from plain absence.
	 */
	public JSONObject getLeaseInfo(Context context, int storeId, String storeNumber, ErrorReporter errorReporter, Boolean allowCacheRead) {
		JSONObject leaseInfo = null;
		try {
			final String cacheType = "lease";
			JsonCache cache = new JsonCache(context);
			// The lease cache entry is keyed by the store number and type (-1 for both ids), so each
			// store has its own cached entry.
			Boolean hasCache = cache.cacheExists(storeNumber, cacheType, -1, -1);

			ApiClient api = new ApiClient(context);
			if (api.isOnline()) {
				String call = "/LeaseInfo/{storeId}";
				call = call.replaceAll(
						java.util.regex.Pattern.quote("{storeId}"),
						Integer.toString(storeId));
				errorReporter = api.get(call, errorReporter);
				if (errorReporter.hasError()) {
					// On a failed call, fall back to the cache only if it exists and reads are
					// allowed; reset clears the network error before loading.
					if (hasCache && allowCacheRead) {
						// now load it from the cache
						errorReporter.reset();
						String json = cache.loadJson(storeNumber, cacheType, -1, -1);
						JSONObject data = new JSONObject(json);
						leaseInfo = data.getJSONObject("leaseDetails");
					} else {
						errorReporter.reset();
						errorReporter.setMessage("Could not connect to the server and no data found in cache. Please try again later.");
					}
				} else {
					JSONObject data = new JSONObject(errorReporter.label);
					leaseInfo = data.getJSONObject("leaseDetails");
					// Stores the full response body under the store number, so a later cache read
					// unwraps leaseDetails the same way.
					cache.saveJson(errorReporter.label, storeNumber, cacheType, -1, -1);
				}
			} else {
				if (hasCache && allowCacheRead) {
					// now load it from the cache
					String json = cache.loadJson(storeNumber, cacheType, -1, -1);
					JSONObject data = new JSONObject(json);
					leaseInfo = data.getJSONObject("leaseDetails");
				} else {
					errorReporter.reset();
					errorReporter.setMessage("Could not connect to the server and no data found in cache. Please try again later.");
				}
			}
		} catch (Exception e) {
			// Any exception, from the network, the cache or JSON parsing, is recorded as a client
			// error with code -1 and null is returned.
			errorReporter.setError(e, "client", -1);
			return null;
		}
		return leaseInfo;
	}

	/**
	 * Fills this instance in place rather than returning a new object; callers read the fields
	 * afterwards, with storeId -1 meaning no lease data.
	 */
	public void loadLease(Context context, 
						  int storeId,
						  String storeNumber,
						  ErrorReporter errorReporter,
						  Boolean allowCacheRead) {
		try {
			JSONObject leaseDetails = getLeaseInfo(context, storeId, storeNumber, errorReporter, allowCacheRead);
			// Returns with every field untouched when the reporter holds an error, so storeId
			// keeps its previous value.
			if (errorReporter.hasError()) { return; }
			if (leaseDetails == null) {
				this.storeId = -1;
			} else {
				// Fields are assigned one at a time; if a key is missing, the thrown exception
				// leaves the earlier fields updated and the later ones unchanged, and the catch
				// records the error.
				this.storeId = leaseDetails.getInt("storeId");
				autoRenew = leaseDetails.getString("autoRenew");
				auv8Weeks = leaseDetails.getDouble("auv8Weeks");
				backRentOwed = leaseDetails.getDouble("backRentOwed");
				basicFixed = leaseDetails.getDouble("basicFixed");
				caseManager = leaseDetails.getString("caseManager");
				claimAmt = leaseDetails.getDouble("claimAmt");
				closedDate = leaseDetails.getString("closedDate");
				estRenewLia = leaseDetails.getInt("estRenewLia");
				expiration = leaseDetails.getString("expiration");
				kickoutCost = leaseDetails.getDouble("kickoutCost");
				liabilityLimit = leaseDetails.getDouble("liabilityLimit");
				monthlyRent = leaseDetails.getDouble("monthlyRent");
				overBasic = leaseDetails.getDouble("overBasic");
				reason = leaseDetails.getString("reason");
				remodelDate = leaseDetails.getString("remodelDate");
				remodelLia = leaseDetails.getInt("remodelLia");
				remRenwTerms = leaseDetails.getInt("remRenwTerms");
				renewalDue = leaseDetails.getString("renewalDue");
				String renewalDescription = leaseDetails.getString("renewalDescription");
				sectionName = leaseDetails.getString("sectionName");
				yrsPerTerm = leaseDetails.getInt("yrsPerTerm");
			}
		} catch (Exception e) {
			errorReporter.setError(e, "client", -1);
		}
	}
}
