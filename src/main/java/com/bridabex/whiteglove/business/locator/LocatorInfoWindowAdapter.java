/*
 * Fills Google Maps info windows for consultant markers. Markers are matched to LocatorEntry
 * values through the entries map, keyed by marker id, which callers fill in. One balloon view is
 * inflated once and reused for every marker; getInfoWindow returns null, so the map draws its
 * default frame around what getInfoContents returns.
 */
package com.bridabex.whiteglove.business.locator;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.bridabex.whiteglove.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class LocatorInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    Context context;
    View balloonView;
    /**
     * Keyed by marker id; a marker with no entry gets no custom content.
     */
    public HashMap<String, LocatorEntry> entries;

    /**
     * The context must be an Activity, since its layout inflater is used.
     */
    public LocatorInfoWindowAdapter(Context context) {
        this.context = context;
        this.balloonView = ((Activity) context).getLayoutInflater().inflate(R.layout.locator_fc_balloon, null);
    }

    @Override
    public View getInfoContents(Marker marker) {
        LocatorEntry entry = entries.get(marker.getId());
        // Returning null lets the map use its default content for a marker with no entry.
        if (entry == null)
            return null;
        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        SimpleDateFormat localFormat = new SimpleDateFormat("MM/dd/yy HH:mm", Locale.US);
        TextView title = balloonView.findViewById(R.id.title);
        TextView timeStamp = balloonView.findViewById(R.id.timeStamp);
        TextView status = balloonView.findViewById(R.id.status);
        TextView activity = balloonView.findViewById(R.id.activity);
        TextView version = balloonView.findViewById(R.id.version);
        TextView model = balloonView.findViewById(R.id.model);
        TextView timeZone = balloonView.findViewById(R.id.timezone);
        title.setText(entry.title);
        // This fixed timestamp marks an entry without a known location time
        if (entry.timeStamp.equals("1980-10-03T10:00:00+2000")) {
            timeStamp.setText("Location timestamp: N/A");
        } else {
            try {
                // Parsing reads up to the seconds, so any offset suffix is ignored and the time is
                // read in the device zone.
                Date timeStampDate = utcFormat.parse(entry.timeStamp);
                Calendar cal = Calendar.getInstance();
                cal.clear();
                cal.setTime(timeStampDate);
                // Offset is given as a sign followed by HHMM
                String hoursStr1 = String.valueOf(entry.timeZoneOffset.charAt(1));
                String hoursStr2 = String.valueOf(entry.timeZoneOffset.charAt(2));
                // Leading zeros are dropped from each pair, and the total in minutes is applied to
                // the parsed time: "-0530" gives 5 hours and 30 minutes, so 330 minutes are
                // subtracted.
                String hoursStr = "";
                if (!hoursStr1.equals("0"))
                    hoursStr = hoursStr1 + hoursStr2;
                else
                    hoursStr = hoursStr2;
                String minutesStr1 = String.valueOf(entry.timeZoneOffset.charAt(3));
                String minutesStr2 = String.valueOf(entry.timeZoneOffset.charAt(4));
                String minutesStr = "";
                if (!minutesStr1.equals("0"))
                    minutesStr = minutesStr1 + minutesStr2;
                else
                    minutesStr = minutesStr2;
                Integer offset = Integer.valueOf(hoursStr) * 60 + Integer.valueOf(minutesStr);
                if (entry.timeZoneOffset.charAt(0) == '-') {
                    cal.add(Calendar.MINUTE, -offset);
                } else {
                    cal.add(Calendar.MINUTE, offset);
                }
                timeStamp.setText("Location timestamp: " + localFormat.format(cal.getTime()));
            } catch (ParseException e) {
                timeStamp.setText("Location timestamp: N/A");
            }
        }
        // Break outranks lunch, and lunch outranks logged in.
        status.setText("Status: " + (entry.onBreak ? "Break" : entry.onLunch ? "Lunch" : entry.loggedIn ? "Logged In" : "Logged Out"));
        String activityText = "";
        // Activity is shown only when not on break or lunch; a name or number that is empty or the
        // text "null" is left out, and the number is added only after a valid name.
        if (!entry.onBreak && !entry.onLunch) {
            if (entry.activityName != null && !entry.activityName.equals("") && !entry.activityName.trim().toLowerCase(Locale.US).equals("null")) {
                if (entry.activityNumber != null && !entry.activityNumber.equals("") && !entry.activityNumber.trim().toLowerCase(Locale.US).equals("null")) {
                    activityText = entry.activityName + " #" + entry.activityNumber;
                } else {
                    activityText = entry.activityName;
                }
            }
        }
        activity.setText("Activity: " + activityText);
        version.setText("WhiteGlove version: " + entry.appVersion);
        model.setText("Device: " + entry.device);
        timeZone.setText("Time zone: " + entry.timeZone);
        // The same reused view is returned for every marker.
        return balloonView;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }
}
