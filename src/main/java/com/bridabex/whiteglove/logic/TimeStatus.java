/*
 * Fetches the consultant's current regular, overtime and double-time totals for the day and the
 * week from the server. fetchTimeStatus returns a new TimeStatus filled from the response rather
 * than filling the instance it is called on, and returns null after recording any failure in
 * errorReporter.
 */
package com.bridabex.whiteglove.logic;

import android.content.Context;
import android.os.AsyncTask;

import java.util.regex.Pattern;

import org.json.JSONObject;

import com.bridabex.whiteglove.core.ApiClient;
import com.bridabex.whiteglove.core.ErrorReporter;

public class TimeStatus {
    public long regularDay;
    public long overtimeDay;
    public long doubleTimeDay;
    public long regularWeek;
    public long overtimeWeek;
    public long doubleTimeWeek;

    public TimeStatus fetchTimeStatus(Context context, ErrorReporter errorReporter, AsyncTask<?, ?, ?> asyncTask) {
        try
        {

            WhiteGlovePreferences prefs = WhiteGlovePreferences.getInstance(context.getApplicationContext());
            ApiClient apiClient = new ApiClient(context);

            String url = "/FieldConsultant/CurrentTimeStatus/{fcId}"
                    .replaceAll(Pattern.quote("{fcId}"), Integer.toString(prefs.getFcId()));

            // Rounded totals are requested only when the rounding option allows it and the
            // effective user choice is also on; that choice is the user's setting if modified,
            // else the default option.
            Boolean allowRounding = prefs.getTimeSheetRoundOption();
            Boolean timeSheetRounding = prefs.getTimeSheetRoundOptionUserModified()?prefs.getTimeSheetRoundOptionUser():prefs.getTimeSheetRoundOption();

            if (allowRounding
                    && timeSheetRounding)
                url += "?rounded=1";

            errorReporter = apiClient.get(url,errorReporter);

            if (errorReporter.hasError())
                return null;

            JSONObject jso_times = new JSONObject(errorReporter.label);
            TimeStatus status = new TimeStatus();

            // optLong yields 0 for any missing key.
            status.regularDay = jso_times.optLong("RTDay");
            status.overtimeDay = jso_times.optLong("OTDay");
            status.doubleTimeDay = jso_times.optLong("DTDay");
            status.regularWeek = jso_times.optLong("RTWeek");
            status.overtimeWeek = jso_times.optLong("OTWeek");
            status.doubleTimeWeek = jso_times.optLong("DTWeek");

            return status;
        }
        catch (Exception e)
        {
            errorReporter.setError(e,"client",-1);
            return null;
        }
    }
}
