/*
 * Fetches app release data from the server. fetchLatestVersion saves the latest-version JSON into
 * preferences, isUpdateAvailable later compares the version code from the preferences'
 * last-version JSON with the installed one, and fetchVersionHistory builds data-only AppVersion
 * objects from the history list. The context-taking constructor is needed before any server or
 * preference call.
 */
package com.bridabex.whiteglove.logic;

import android.content.Context;
import android.content.SharedPreferences;

import com.bridabex.whiteglove.core.ApiClient;
import com.bridabex.whiteglove.core.ErrorReporter;
import com.bridabex.whiteglove.bl.calendar.FeedbackHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppVersion {
	
	public	String			versionNumber;
	public	String			versionCode;
	public	String			versionDate;
	public	String			releaseNotes;
	Context					context;
	
	public AppVersion(Context context) {
		this.context = context;
	}
	
	public void fetchLatestVersion(ErrorReporter err) {
		try {
			ApiClient client = new ApiClient(context);
			// Any error is left on the reporter returned by get, and nothing is saved.
			err = client.get("/WhiteGlove/Version/Latest", (Map) null, err);
			if(err.hasError())
				return;
			JSONObject map = new JSONObject(err.label);
			
			// save the latest version JSON to prefs
        	WhiteGlovePreferences config = WhiteGlovePreferences.getInstance(this.context.getApplicationContext());
        	String s = map.toString();
        	SharedPreferences.Editor prefsEditor = config.prefs.edit();
            // The whole response object is stored as one string, replacing the previous value.
            prefsEditor.putString("versionLastJSon", s);
        	prefsEditor.commit();
		} catch(Exception ex) {
			err.setError(ex, "client", -1);
		}
	}	
	
	/**
	 * Returns null on a request error or on any parse failure, and a list in server order
	 * otherwise.
	 */
	public List<AppVersion> fetchVersionHistory(ErrorReporter err) {
		try {

			ArrayList<AppVersion> versionList = new ArrayList<>();
			
			ApiClient client = new ApiClient(context);
			err = client.get("/WhiteGlove/Version/History", (Map) null, err);
			if(err.hasError())
				return null;
			JSONObject object = new JSONObject(err.label);
			JSONArray arrayOfVersions = object.getJSONArray("versions");		
			for(int x = 0; x < arrayOfVersions.length(); x++) {

				JSONObject versionObject = arrayOfVersions.getJSONObject(x);

                int versionId = versionObject.getInt("versionId");
                String versionNumber = versionObject.getString("versionNumber");
                String versionCode = versionObject.getString("versionCode");
                String versionDate = versionObject.getString("versionDate");
                String releaseNotes = versionObject.getString("releaseNotes");

                versionList.add(new AppVersion(versionId, versionNumber, versionCode, versionDate, releaseNotes));
			}

            return versionList;

		} catch(Exception ex) {
			err.setError(ex, "client", -1);
		}
		return null;
	}

	/**
	 * versionId is read but not stored, and context is not set, so these instances hold display
	 * data only.
	 */
	public AppVersion(int versionId, String versionNumber, String versionCode, String versionDate, String releaseNotes) {
        this.versionCode = versionCode;
        this.versionNumber = versionNumber;
        this.versionDate = versionDate;
        this.releaseNotes = releaseNotes;
    }

	public Boolean isUpdateAvailable() {
		try {
			
			WhiteGlovePreferences config = WhiteGlovePreferences.getInstance(this.context.getApplicationContext());
			String s = config.getVersionLastJson();
			// An empty saved string means no latest version has been saved yet.
			if(s.equals("") == true)
				return false;

            JSONObject json = new JSONObject(s);

			// E.g. "P123" becomes 123; a code that is not a number after stripping throws and ends
			// in false.
			int versionCode = Integer.valueOf(json.getString("versionCode").replace("P", ""));		// strip off 'P'
			FeedbackHelper feedbackHelper = new FeedbackHelper(context);
			int installedVersion = feedbackHelper.getVersionCode();
			
			if(installedVersion < versionCode)
				return true;
			else
				return false;
		} catch(Exception ex) {
			// treat any failure as no update available
		}
		
		return false;
	}
	
}
