/*
 * Queues beacon region enter and exit events as wakeful work and posts them as JSON reports to the
 * server. Reports that fail are stored in preferences for a later retry. Each run sends the stored
 * backlog first, oldest first, stopping at the first failure, and only then sends the new event. A
 * new event that fails is appended to the end of the backlog. Nothing is reported until
 * preferences hold an fc id other than -1.
 */
package com.bridabex.whiteglove.business.locator;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bridabex.whiteglove.logic.BeaconEventReport;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;
import com.bridabex.whiteglove.bl.services.WakefulIntentService;
import com.bridabex.whiteglove.core.ApiClient;
import com.bridabex.whiteglove.core.ErrorReporter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;

/**
 * Reports beacon region events to the server and saves failed reports to be sent later.
 */
public class BeaconListenerIntentService extends WakefulIntentService {

	protected static final String TAG = BeaconListenerIntentService.class.getSimpleName();

	private ApiClient apiClient;
	private WhiteGlovePreferences preferences;

	/**
	 * The literal 'Z' is correct only because the constructor sets this formatter to UTC.
	 */
	private final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);

	private static final String EXTRA_MINOR = "EXTRA_MINOR";
	private static final String EXTRA_REGION_EVENT = "EXTRA_REGION_EVENT";
	private static final String EXTRA_EVENT_DATE = "EXTRA_EVENT_DATE";

	public enum RegionEvent {
		DID_ENTER_REGION,
		DID_EXIT_REGION
	}

	/**
	 * The Date and RegionEvent are stored as Serializable extras and read back with casts in
	 * handleWork.
	 */
	public static Intent createIntent(Context context, int minor, Date eventDate, RegionEvent regionEvent) {
		Intent intent = new Intent(context, BeaconListenerIntentService.class);
		intent.putExtra(EXTRA_MINOR, minor);
		intent.putExtra(EXTRA_EVENT_DATE, eventDate);
		intent.putExtra(EXTRA_REGION_EVENT, regionEvent);
		return intent;
	}

	public BeaconListenerIntentService() {
		super(TAG);

		isoDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}



	/**
	 * The result is true exactly when the ErrorReporter recorded no error during the post.
	 */
	private boolean sendEvent(BeaconEventReport beaconEventReport) throws JSONException {
		System.out.println(beaconEventReport.toString());

		Log.d(TAG, String.format("Reporting beacon event for minor %s", beaconEventReport.getBeaconMinor()));

		final ErrorReporter errorReporter = new ErrorReporter();
		this.apiClient.post("/whiteglove/beaconevent", beaconEventReport.toJson(), null, errorReporter);
		if (errorReporter.hasError()) {
			Log.d(TAG, "Reporting beacon event failed");
		}
		else {
			Log.d(TAG, "Reporting beacon event succeeded");
		}
		return !errorReporter.hasError();
	}

	/**
	 * Sends stored reports one at a time and recurses after each success. The stored list is
	 * rewritten without the sent item only after that item succeeds. For example, with a backlog
	 * of [A, B, C], if A succeeds and B fails, [B, C] stays stored.
	 */
	private void reportSavedEvents() throws JSONException {
		List<BeaconEventReport> beaconEventReports = this.preferences.getUnreportedBeaconEvents();
		if (beaconEventReports.size() > 0) {
			BeaconEventReport beaconEventReport = beaconEventReports.get(0);
			beaconEventReports.remove(0);
			Log.d(TAG, String.format("Reporting old beacon event for minor %s", beaconEventReport.getBeaconMinor()));
			if (this.sendEvent(beaconEventReport)) {
				Log.d(TAG, "Reporting old beacon event succeeded");
				this.preferences.setUnreportedBeaconEvents(beaconEventReports);
				this.reportSavedEvents();
			}
			else {
				Log.d(TAG, "Reporting old beacon event failed");
			}
		}
	}
	@SuppressWarnings("ConstantConditions")
	@Override
	protected void handleWork(Intent intent) {

		this.apiClient = new ApiClient(this);
		// The client and preferences are set here, before any call that uses them, so every run
		// starts with fresh instances.
		this.preferences = WhiteGlovePreferences.getInstance(this);

		if (intent != null) {
			int fcId = this.preferences.getFcId();
			if (fcId != -1) {
				// A missing minor is reported as "-1".
				int minor = intent.getIntExtra(EXTRA_MINOR, -1);
				Date eventDate = (Date)intent.getSerializableExtra(EXTRA_EVENT_DATE);
				RegionEvent regionEvent = (RegionEvent)intent.getSerializableExtra(EXTRA_REGION_EVENT);
				BeaconEventReport.EventType eventType;
				switch (regionEvent) {
					case DID_ENTER_REGION:

						Log.d(TAG, String.format("Reporting entered region event for minor %s", minor));

						eventType = BeaconEventReport.EventType.ENTERED_REGION;
						break;

					case DID_EXIT_REGION:

						Log.d(TAG, String.format("Reporting exited region event for minor %s", minor));

						eventType = BeaconEventReport.EventType.EXITED_REGION;
						break;

					default:
						eventType = BeaconEventReport.EventType.UNKNOWN_EVENT;
						break;
				}
				String eventDateStr = isoDateFormat.format(eventDate);
				BeaconEventReport beaconEventReport = new BeaconEventReport(fcId, String.valueOf(minor), eventDateStr, eventType);

				// Send current beacon event
				try {
					this.sendOrSaveEvent(beaconEventReport);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void sendOrSaveEvent(BeaconEventReport beaconEventReport) throws JSONException {
		// Older saved events are attempted before the current one, which keeps the report order
		// chronological.
		this.reportSavedEvents();
		if (!this.sendEvent(beaconEventReport)) {
			Log.d(TAG, "Saving failed report for beacon event");
			// The list is read again here because reportSavedEvents may already have shortened the
			// stored backlog.
			List<BeaconEventReport> beaconEventReports = this.preferences.getUnreportedBeaconEvents();
			beaconEventReports.add(beaconEventReport);
			this.preferences.setUnreportedBeaconEvents(beaconEventReports);
		}
	}
}
