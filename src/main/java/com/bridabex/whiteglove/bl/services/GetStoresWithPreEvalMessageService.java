/*
 * Fetches the field consultant's stores from the API, saves the response JSON in preferences and
 * asks the app to refresh its stores; if the request or the parsing fails, preferences stay
 * unchanged.
 */
package com.bridabex.whiteglove.bl.services;

import android.content.Intent;

import com.bridabex.whiteglove.WhiteGloveApp;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;
import com.bridabex.whiteglove.core.ApiClient;
import com.bridabex.whiteglove.core.ErrorReporter;

import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Service which gets field consultant's stores with pre-eval details from the WhiteGlove API.
 */
public class GetStoresWithPreEvalMessageService extends WakefulIntentService {

    public GetStoresWithPreEvalMessageService() {
        super("GetStoresWithPreEvalMessageService");
    }

    @Override
    protected void handleWork(Intent intent) {
        try {
            WhiteGlovePreferences wgPrefs = WhiteGlovePreferences.getInstance(getApplicationContext());
            ApiClient client = new ApiClient(this);
            // Pattern.quote is needed because replaceAll takes a regex, and unquoted braces would
            // be read as a quantifier; the placeholder becomes the consultant id from preferences.
            String inspectionsUrl = "/VeriFone/GetStores/{userId}".replaceAll(Pattern.quote("{userId}"), Integer.toString(wgPrefs.getFcId()));
            ErrorReporter errorReporter = client.get(inspectionsUrl, null);
            if (errorReporter.hasError())
                return;
            // The response body arrives in label; parsing it here means a non-JSON body throws, is
            // swallowed below, and neither the save nor the refresh happens.
            wgPrefs.setStoresPreEvalMessageJson(new JSONObject(errorReporter.label).toString());
            ((WhiteGloveApp) getApplicationContext()).refreshStores();
        } catch (Exception e) {
        }
    }
}
