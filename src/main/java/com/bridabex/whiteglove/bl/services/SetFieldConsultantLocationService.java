/*
 * Handles one field consultant location fix: when time tracking is on for a store, it compares the
 * fix with that store's location and may show a far-from-store alert, then posts the fix to the
 * API. Intents come from createIntent, which packs the location under a private extra key. The
 * store lookup also copies the fetched coordinates into the app's cached calendar entry for that
 * store. Any exception is caught and printed.
 */
package com.bridabex.whiteglove.bl.services;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.bridabex.whiteglove.WhiteGloveApp;
import com.bridabex.whiteglove.logic.InspectionCalendar;
import com.bridabex.whiteglove.logic.SessionManager;
import com.bridabex.whiteglove.logic.Store2;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;
import com.bridabex.whiteglove.logic.WorkdayManager;
import com.bridabex.whiteglove.bl.calendar.FeedbackHelper;
import com.bridabex.whiteglove.bl.calendar.NotificationHelper;
import com.bridabex.whiteglove.core.ApiClient;
import com.bridabex.whiteglove.core.ErrorReporter;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

public class SetFieldConsultantLocationService extends WakefulIntentService {
  private static String TAG = "SetFieldConsultantLocationService";
  private static final String EXTRA_FIELD_CONSULTANT_LOCATION = "EXTRA_FIELD_CONSULTANT_LOCATION";
  public SetFieldConsultantLocationService() {
    super("SetFieldConsultantLocationService");
  }

  /**
   * Builds the intent this service expects; starting it any other way would not match the private
   * extra key.
   */
  public static Intent createIntent(Context context, Location location) {
    Intent intent = new Intent(context, SetFieldConsultantLocationService.class);
    intent.putExtra(EXTRA_FIELD_CONSULTANT_LOCATION, location);
    return intent;
  }

  @Override
  protected void handleWork(Intent intent) {
    try {
      Crashlytics.log(Log.DEBUG, TAG, "doWakefulWork");
      if (intent == null)
        return;
      Location fcLocation = intent.getParcelableExtra(EXTRA_FIELD_CONSULTANT_LOCATION);
      WhiteGlovePreferences whiteGlovePreferences = WhiteGlovePreferences.getInstance(getApplicationContext());
      SessionManager sessionManager = new SessionManager(this);
      WorkdayManager workdayManager = new WorkdayManager(this);
      ErrorReporter errorReporter = new ErrorReporter();

      boolean hasSessionToken = sessionManager.hasSessionToken();
      // Returns here when a session token exists, so the check and the post below run only without
      // one.
      if (hasSessionToken)
        return;
      String timeTrackStoreNumber = whiteGlovePreferences.getTimeTrackStoreNumber();
      // The distance check needs a fix, field access, tracking turned on and a non-blank
      // time-track store number; if any is missing, only the post below runs.
      if (fcLocation != null && sessionManager.hasFieldAccess() && whiteGlovePreferences.getTrackingON() && !timeTrackStoreNumber.trim().equals("")) {
        Store2 store = new Store2();
        // The fetch can return several stores; the loop picks the first whose number matches
        // ignoring case.
        List<Store2> stores = store.fetchUserStores(timeTrackStoreNumber, this, false, -1, -1, errorReporter, null);
        Store2 primaryAccount = null;
        if (!errorReporter.hasError() && stores != null && stores.size() > 0) {
          for (Store2 fcStore : stores) {
            if (fcStore.storeNumber.equalsIgnoreCase(timeTrackStoreNumber)) {
              primaryAccount = fcStore;
              break;
            }
          }
        }
        if (primaryAccount != null) {
          WhiteGloveApp whiteGloveApp = ((WhiteGloveApp) getApplicationContext());
          InspectionCalendar calendar = whiteGloveApp.getStartListener();
          // Keeps the cached calendar's copy of the store in step with the freshly fetched
          // coordinates.
          if (calendar != null && calendar.entriesByStore.size() > 0) {
            InspectionCalendar primaryCalendar = calendar.entriesByStore.get(primaryAccount.storeNumber);
            if (primaryCalendar != null) {
              primaryCalendar.store.longitude = primaryAccount.longitude;
              primaryCalendar.store.latitude = primaryAccount.latitude;
            }

          }
          float distance = 0;
          // Fixes with accuracy worse than 100 m are ignored by treating the distance as zero.
          // Otherwise a distance counts only when it exceeds the accuracy plus 100 m: with
          // accuracy 20 m, 150 m beats 120 m and is kept, but 110 m becomes 0.
          if (fcLocation.getAccuracy() > 100) {
            distance = 0;
          } else {
            Location storeLocation = new Location("store");
            storeLocation.setLatitude(primaryAccount.latitude);
            storeLocation.setLongitude(primaryAccount.longitude);
            distance = fcLocation.distanceTo(storeLocation) > fcLocation.getAccuracy() + 100 ? fcLocation.distanceTo(storeLocation) : 0;
          }
          Float computedDistance = distance;

          // Zero means either near enough or too inaccurate to judge.
          if (computedDistance == 0) {
            whiteGlovePreferences.setStoreDistanceOk("");
          } else {
            if (whiteGlovePreferences.getTrackingON()) {
              // The alert is skipped when this store number is already saved as ok or as continue;
              // before showing it, the app is given the store and the fix.
              if (!whiteGlovePreferences.getStoreDistanceOk().equals(timeTrackStoreNumber) && !whiteGlovePreferences.getStoreDistanceContinue().equals(timeTrackStoreNumber)) {
                whiteGloveApp.setPrimaryAccount(primaryAccount);
                whiteGloveApp.setCurrentLocation(fcLocation);
                NotificationHelper.showFarFromRestaurantAlert(this, Calendar.getInstance().getTime(), computedDistance);
              }
            }
            // Cleared in both branches, so an ok value set elsewhere suppresses at most one far
            // reading, while a continue value is left as it is.
            whiteGlovePreferences.setStoreDistanceOk("");
          }
        }
      }
      // Clears any error from the store fetch so it doesn't show up as a failure of the post
      // below.
      errorReporter.reset();
      FeedbackHelper feedbackHelper = new FeedbackHelper(this);
      ApiClient client = new ApiClient(this);
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("fieldConsultantId", whiteGlovePreferences.getFcId());
      jsonObject.put("latitude", fcLocation.getLatitude());
      jsonObject.put("longitude", fcLocation.getLongitude());
      jsonObject.put("altitude", fcLocation.getAltitude());
      jsonObject.put("deviceSerialNumber", feedbackHelper.getDeviceModel());
      jsonObject.put("androidId", feedbackHelper.getAndroidId());
      // The offset comes from WorkdayManager; the abbreviation below comes from the default zone,
      // using the daylight name when daylight time is in effect now.
      jsonObject.put("timeZone", workdayManager.getTimeZoneOffset());
      jsonObject.put("accuracy", fcLocation.getAccuracy());
      TimeZone timeZone = TimeZone.getDefault();
      jsonObject.put("timeZoneAbbrev", timeZone.getDisplayName(timeZone.inDaylightTime(new Date()), TimeZone.SHORT));
      jsonObject.put("speed", fcLocation.getSpeed());
      jsonObject.put("heading", fcLocation.getBearing());
      jsonObject.put("locationTime", workdayManager.getUtcTimestamp());
      // post returns an ErrorReporter holding the response; parseResponse turns it into JSON whose
      // status field is compared with "Success" ignoring case.
      ErrorReporter response = client.post("/SetFCLocationForDevice", jsonObject, null, errorReporter);
      if (response.hasError())
        return;
      JSONObject serverResponse = client.parseResponse(response);
      String status = serverResponse.getString("status");
      boolean success = status.equalsIgnoreCase("Success");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
