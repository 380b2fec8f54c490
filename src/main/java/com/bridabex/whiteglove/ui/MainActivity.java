/*
 * Gives the app's screens their shared behaviour each time they return to the foreground: licence,
 * inactivity-timeout and login checks, a location permission request that leads to tracking, and
 * dialogs for stored sync and clock-out errors. onCreate builds the shared helpers and registers
 * four local broadcast receivers. onResume runs its checks in a fixed order and returns early
 * whenever it hands off to another screen, while onPause and onStop stop the header chronometers
 * and may stop location tracking. The header drawn by refreshHeader shows one of several timers,
 * chosen by a stored type that cycleTimerDisplay rotates on each tap. Boolean *Shown flags keep
 * dialogs from stacking, and paused makes the receivers ignore broadcasts while the screen is not
 * resumed.
 */
package com.bridabex.whiteglove.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.crashlytics.android.Crashlytics;
import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.WhiteGloveApp;
import com.bridabex.whiteglove.logic.SessionManager;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;
import com.bridabex.whiteglove.logic.WorkdayManager;
import com.bridabex.whiteglove.bl.calendar.ListTagHandler;
import com.bridabex.whiteglove.bl.calendar.NotificationHelper;
import com.bridabex.whiteglove.business.locator.LocationTracker;
import com.bridabex.whiteglove.bl.services.PendingPhotoUploadService;
import com.bridabex.whiteglove.bl.services.ServiceStopper;
import com.bridabex.whiteglove.bl.services.TimeChangeValidationService;
import com.bridabex.whiteglove.bl.services.VersionUpgradeCheckerService;
import com.bridabex.whiteglove.bl.services.WakefulIntentService;
import com.bridabex.whiteglove.ui.customcontrols.CountdownChronometer;
import com.bridabex.whiteglove.ui.customcontrols.CustomChronometer;

import app.common.ui.util.ActivityHelper;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Subclasses inherit the lifecycle checks and the header. refreshHeader tolerates a layout without
 * the header, but setDayLabels and setTimesheetDayLabels expect their label views to exist. The
 * inner receiver classes read this instance's fields directly.
 */
public class MainActivity extends BaseActivity
{
	private static String TAG = "MainActivity";

	/**
	 * The Application object, cast once in onCreate. It holds the foreground, locked, licensed and
	 * clocked-in flags that this class reads and writes.
	 */
	protected WhiteGloveApp app;
	/**
	 * Created in onCreate, so every method that uses it (the permission flow, onPause and onStop)
	 * must run after onCreate.
	 */
	protected LocationTracker locator;

	Context context;
	LinearLayout headerLayout;
	WhiteGlovePreferences settings;
	/**
	 * Workday helper that answers break and lunch state and builds the header label, the countdown
	 * base and the overtime text from the chronometer passed to it.
	 */
	WorkdayManager timerManager;
	TextView headerActivityText;
	TextView timerTypeText;
	/**
	 * The header chronometers are looked up again on every refreshHeader call. They stay null
	 * until that call runs, or when the layout lacks them, which is why onPause, onStop and the
	 * header receiver check them for null first.
	 */
	CustomChronometer hoursChrono;
	CustomChronometer hoursDayChrono;
	CountdownChronometer hoursCountdownChrono;

	/**
	 * Registered in onCreate and unregistered in onDestroy. As inner classes, they read this
	 * activity's settings and flags.
	 */
	ForceClockOutReceiver forceClockOutReceiver;
	VersionUpgraderReceiver versionUpgraderReceiver;
	ActivityHeaderForceClockOutReceiver activityHeaderReceiver;
	UnlicensedReceiver unlicensedReceiver;

	/**
	 * Set at the start of onDestroy. It is public so code holding a reference can tell that the
	 * activity is being torn down.
	 */
	public Boolean destroyed = false;
	/**
	 * When true, onResume skips the timeout prompt, the missing-login redirect and every step
	 * after the pending-upload service handling.
	 */
	Boolean skipChecks = false;
	int lastPosition = -1;
	String dateText = "";
	String timeText = "";
	String lastEvent = "";
	Float ratio = 0f;
	Boolean breakChecked = false;
	/**
	 * Each *Shown flag is set just before its dialog is shown and cleared by that dialog's button
	 * or cancel handler. Repeated resumes or broadcasts therefore do not stack copies of the same
	 * dialog.
	 */
	Boolean trialShown = false;
	Boolean timesheetErrorShown = false;
	Boolean backgroundSyncErrorShown = false;
	Boolean timeoutShown = false;
	Boolean unlicensedShown = false;
	Boolean forceClockOutShown = false;
	Boolean restaurantSyncErrorShown = false;
	/**
	 * True from onPause or onStop until the next onResume. Every receiver below returns early
	 * while it is true, so broadcasts that arrive while the screen is not resumed are dropped.
	 */
	Boolean paused = false;
	/**
	 * Keeps refreshHeader from installing a new click listener on every call.
	 */
	Boolean headerClickBound = false;
	/**
	 * Set after a denied location request. onResume then stops re-requesting on each resume until
	 * fine or coarse location is granted, for example from the app settings page.
	 */
	boolean locationPermissionDenied = false;

	/**
	 * Requests only fine location, and only when neither fine nor coarse is held; if either is
	 * already granted it goes straight to startLocationServiceIfNeeded. The answer arrives in
	 * onRequestPermissionsResult under request code 1003, which must match the value checked
	 * there.
	 */
	public void checkLocationPermission() {
		// First check if we have permission
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(this,
						Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

			// Request fine location permission
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
					1003);
		} else {
			// Already have permission, start the operation
			startLocationServiceIfNeeded();
		}
	}

	/**
	 * Reads only the first result entry, because a single permission was requested. An empty
	 * result array, which means the request was interrupted, matches neither branch and does
	 * nothing. On denial it shows a non-cancelable dialog whose buttons depend on whether the
	 * system would still show a rationale: if it would, Try Again repeats the request; if not, the
	 * user is offered the app settings page or can continue without location.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

		if (requestCode == 1003) {
			// Handle Location Permission result separately
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Permission was granted
				startLocationServiceIfNeeded();
			} else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
				// After a denial, false here means the user chose not to be asked again. A new
				// request would then return denied without showing any prompt, so the settings
				// route is offered instead.
				boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]);

				String message = "In order to operate properly, White Glove needs permission to use your location.";

				if (showRationale) {
					// User denied but didn't select "Don't ask again"
					message += " Please tap on 'Try Again' then on 'Allow'.";
				} else {
					// User denied and selected "Don't ask again"
					message += " Please tap on 'Open App Settings' then navigate to 'Permissions' to enable it.";
				}

				// Show dialog for both cases
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Location Permission Required");
				builder.setMessage(message);
				builder.setCancelable(false);

				if (showRationale) {
					// Show "Try Again" for regular denial
					builder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							checkLocationPermission();
						}
					});
				} else {
					// Show "Open Settings" for permanent denial
					builder.setPositiveButton("Open App Settings", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Opens this app's system details page. When the user comes back,
							// onResume checks the grant again; if either location permission is
							// now held, it clears locationPermissionDenied and continues.
							Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							Uri uri = Uri.fromParts("package", getPackageName(), null);
							intent.setData(uri);
							startActivity(intent);
						}
					});
					
					builder.setNegativeButton("Continue", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
				}
				
				builder.create().show();
				// Set after the dialog so that later resumes do not request the permission again
				// and loop. Try Again bypasses this flag by calling checkLocationPermission
				// directly.
				locationPermissionDenied = true;
			}
		} else {
			// Handle other permissions if needed
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Asks the tracker to show its location-settings dialog first, then starts the tracking
	 * service only when the tracker reports that tracking is required. It is reached both when
	 * permission already exists and right after it is granted.
	 */
	public void startLocationServiceIfNeeded() {
		Crashlytics.log(Log.DEBUG, TAG, "startLocationServiceIfNeeded");
		
		// Show location settings dialog if needed
		locator.showLocationSettingsDialog();

		// Start location tracking service if needed
		if (locator.isTrackingRequired()) {
			locator.startLocationService();
		}
	}

	/**
	 * Builds the shared helpers before anything can use them, then registers four receivers with
	 * the in-process LocalBroadcastManager. Only broadcasts sent through that manager within this
	 * app reach them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		settings = WhiteGlovePreferences.getInstance(this.getApplicationContext());
		app = ((WhiteGloveApp) this.getApplicationContext());
		locator = new LocationTracker(this);
		timerManager = new WorkdayManager(this);
		context = this;

		// The same action is registered for forceClockOutReceiver below, so one FORCE_CLOCK_OUT
		// broadcast runs both receivers. One freezes and redraws the header; the other updates
		// timesheet state and shows the clock-out dialog.
		IntentFilter filter = new IntentFilter("com.bridabex.whiteglove.MainActivity.action.FORCE_CLOCK_OUT");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		activityHeaderReceiver = new ActivityHeaderForceClockOutReceiver();
		LocalBroadcastManager.getInstance(this).registerReceiver(activityHeaderReceiver, filter);

		IntentFilter filterUnlicensed = new IntentFilter("com.bridabex.whiteglove.MainActivity.action.UNLICENSED");
		filterUnlicensed.addCategory(Intent.CATEGORY_DEFAULT);
		unlicensedReceiver = new UnlicensedReceiver();
		LocalBroadcastManager.getInstance(this).registerReceiver(unlicensedReceiver, filterUnlicensed);

		IntentFilter filterForceClockOut = new IntentFilter("com.bridabex.whiteglove.MainActivity.action.FORCE_CLOCK_OUT");
		filterForceClockOut.addCategory(Intent.CATEGORY_DEFAULT);
		forceClockOutReceiver = new ForceClockOutReceiver();
		LocalBroadcastManager.getInstance(this).registerReceiver(forceClockOutReceiver, filterForceClockOut);

		IntentFilter filterVersionUpgrade = new IntentFilter("com.bridabex.whiteglove.MainActivity.action.SHOW_UPGRADE_VERSION");
		filterVersionUpgrade.addCategory(Intent.CATEGORY_DEFAULT);
		versionUpgraderReceiver = new VersionUpgraderReceiver();
		LocalBroadcastManager.getInstance(this).registerReceiver(versionUpgraderReceiver, filterVersionUpgrade);
	}

	/**
	 * Mirrors onCreate: every receiver registered there is unregistered here, so the manager keeps
	 * no reference to a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		destroyed = true;
		if (activityHeaderReceiver != null)
			LocalBroadcastManager.getInstance(this).unregisterReceiver(activityHeaderReceiver);
		if (unlicensedReceiver != null)
			LocalBroadcastManager.getInstance(this).unregisterReceiver(unlicensedReceiver);
		if (forceClockOutReceiver != null)
			LocalBroadcastManager.getInstance(this).unregisterReceiver(forceClockOutReceiver);
		if (versionUpgraderReceiver != null)
			LocalBroadcastManager.getInstance(this).unregisterReceiver(versionUpgraderReceiver);

		super.onDestroy();
	}

	/**
	 * Marks the screen paused, clears the app's foreground flag and stops the header chronometers
	 * so they do not tick while hidden.
	 */
	@Override
	protected void onPause() {
		Crashlytics.log(Log.DEBUG, TAG, "onPause");

		super.onPause();
		paused = true;

		app.setInForeground(false);
		SessionManager sm = new SessionManager(this);
		// The last-use stamp is written only while the session is still valid. onResume and a
		// successful unlock reset it to 0, so a non-zero stamp marks the moment the user last left
		// a valid session.
		if (!sm.isTimedOut())
			settings.setLastAppUseTimeStamp(System.currentTimeMillis());
		if (hoursChrono != null) hoursChrono.stopTicking();
		if (hoursDayChrono != null) hoursDayChrono.stopTicking();
		if (hoursCountdownChrono != null) hoursCountdownChrono.stop();

		PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);

		// Tracking stops here only when the screen is off, tracking is required and the
		// inactive-location setting is off. A pause with the screen on leaves the decision to
		// onStop.
		if (!pm.isScreenOn()) {
			if (locator.isTrackingRequired() && !settings.getLocationAppInactive())
				locator.stopTracking(true);
		}
	}

	/**
	 * Runs the resume checks in order and returns early on each blocking path: the unlicensed
	 * dialog, the login redirect when no id is stored, and the break timer screen. Later steps
	 * refresh the header, show stored error and clock-out dialogs, and start or stop the upload
	 * service. Unless skipChecks is set, it then runs the once-a-day trial and version checks and
	 * starts the time-change validation service.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Crashlytics.log(Log.DEBUG, TAG, "onResume");

		paused = false;

		SessionManager sm = new SessionManager(this);
		// Returning here happens before the foreground flag is set, so the app stays marked as not
		// in the foreground and no later step runs.
		if (!app.isLicensed()) {
			showUnlicensedDialog();
			return;
		}
		// A timed-out session shows the password dialog but does not return, so the rest of resume
		// still runs behind it. Otherwise the last-use stamp is cleared.
		if (sm.isTimedOut() && !skipChecks)
			showTimeoutDialog("You have been inactive for too long, please re-enter your password to unlock:");
		else
			settings.setLastAppUseTimeStamp(0L);


		app.setInForeground(true);
		app.setLocked(false);

		// An id of -1 means no login is stored. The user is sent to the login screen without the
		// finish extra.
		if (settings.getFcId() == -1 && !skipChecks) {
			openLoginAfterSetup();
			return;
		} else if (!locationPermissionDenied
				|| ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			// Reached when location was never denied, or when either permission has since been
			// granted. Clearing the flag means a later denial is tracked afresh.
			locationPermissionDenied = false;
			checkLocationPermission();
		}

		// During a break, the break timer screen replaces this one; openBreakTimer finishes this
		// activity, so the return keeps the steps below from running on a finishing screen.
		if (!breakChecked && timerManager.isOnBreak()) {
			openBreakTimer();
			return;
		}
		
		// Refresh header
		refreshHeader();

		// Any non-empty stored error text triggers its dialog. That dialog's own flag prevents a
		// second copy if one is already showing.
		if (!settings.getTimeTrackSyncError().equals(""))
			showTimesheetSyncError();

		if (!settings.getJsonCacheSyncError().equals(""))
			showBackgroundSyncError();

		if (!settings.getStoreProfileSyncError().equals(""))
			showRestaurantSyncError();

		if (!settings.getTimeTrackForceClockOut().equals(""))
		{
			// Only a message carrying the fixed force-clock-out prefix stops the location service
			// here. Other text in the same setting is shown as the distance dialog and leaves
			// tracking running.
			if (settings.getTimeTrackForceClockOut().contains("You have been force clocked out by your DA on ")) {
				timerManager.locator.stopLocationService();
			}

			showForceClockOutDialog();
		}

		ServiceStopper stopper = new ServiceStopper();

		// The upload service is started as a foreground service only while uploads are pending.
		// Otherwise ServiceStopper stops it.
		if (settings.isUploadsPending())
			ContextCompat.startForegroundService(this, new Intent(getApplicationContext(), PendingPhotoUploadService.class));
		else
			stopper.stopPendingPhotoUploadService(this);

		if (skipChecks)
			return;

		// The daily checks compare a month/day/year key built from Calendar. Calendar.MONTH is
		// zero-based, so the first month appears as 0. The key only has to change once a day; it
		// does not need to be a correct readable date.
		Calendar today = Calendar.getInstance();

		if (!settings.getExpirationLastCheck().equalsIgnoreCase(today.get(Calendar.MONTH) + "/" + today.get(Calendar.DAY_OF_MONTH) + "/" + today.get(Calendar.YEAR))) {
			settings.setExpirationLastCheck(today.get(Calendar.MONTH) + "/" + today.get(Calendar.DAY_OF_MONTH) + "/" + today.get(Calendar.YEAR));

			// -1 means no trial notice applies. Negative counts are clamped, so -3 days left is
			// shown as 0.
			long daysLeft = sm.getTrialDaysLeft();

			if (daysLeft != -1)
				showTrialNotice(daysLeft < 0 ? 0 : daysLeft);
		}

		LinearLayout upgradeLayout = (LinearLayout)findViewById(R.id.upgradeAvailableLayout);
		if (upgradeLayout != null) {
			TextView txt = (TextView)findViewById(R.id.upgradeAvailableText);
			String str = txt.getText().toString();
			SpannableString content = new SpannableString(str);
			// Underlines the banner text on every resume by wrapping its current string in a span
			// that covers its full length.
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			txt.setText(content);
			upgradeLayout.setVisibility(View.GONE);

			// On the first resume of a day, the banner stays hidden and the version checker starts
			// as a wakeful service. On later resumes the same day, the banner shows only while the
			// app is marked clocked in, the same rule VersionUpgraderReceiver applies.
			if (!settings.getVersionLastCheck().equalsIgnoreCase(today.get(Calendar.MONTH) + "/" + today.get(Calendar.DAY_OF_MONTH) + "/" + today.get(Calendar.YEAR))) {
				settings.setVersionLastCheck(today.get(Calendar.MONTH) + "/" + today.get(Calendar.DAY_OF_MONTH) + "/" + today.get(Calendar.YEAR));
				Intent svc = new Intent(getApplicationContext(), VersionUpgradeCheckerService.class);
				WakefulIntentService.startWakefulService(getApplicationContext(), svc);
				upgradeLayout.setVisibility(View.GONE);
			} else {
				if (app.getClockedIn() != null && app.getClockedIn() == true)
					upgradeLayout.setVisibility(View.VISIBLE);
				else
					upgradeLayout.setVisibility(View.GONE);
			}
		}
		
		// Unlike the daily checks above, this runs on every resume that passes the skipChecks
		// return.
		WakefulIntentService.startWakefulServiceByClass(getApplicationContext(), TimeChangeValidationService.class);
	}

	/**
	 * Stops the chronometers again and decides background behaviour from the app's foreground
	 * flag. onPause cleared that flag, and if the next screen is another MainActivity, its
	 * onResume sets the flag again before this onStop runs. The flag therefore separates leaving
	 * the app from switching screens. Any exception in the block is discarded, so onStop always
	 * completes.
	 */
	@Override
	protected void onStop() {
		Crashlytics.log(Log.DEBUG, TAG, "onStop");

		super.onStop();
		paused = true;

		try {
			if (hoursChrono != null) hoursChrono.stopTicking();
			if (hoursDayChrono != null) hoursDayChrono.stopTicking();
			if (hoursCountdownChrono != null) hoursCountdownChrono.stop();

			// Stop tracking while the app is in the background
			if (locator.isTrackingRequired()) {
				if (!app.isInForeground() && !settings.getLocationAppInactive()) {
					locator.stopTracking(true);
				}
			}

			// When the app goes to the background during a break or lunch, it is flagged to show
			// the clocked-in notification.
			if (!app.isInForeground() && timerManager != null) {
				if (timerManager.isOnBreakOrLunch()) {
					app.setShowClockedInNotification(true);
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Starts the login screen with clear-top and new-task flags, adding the finish extra when stop
	 * is true. It then sends the local LOGOUT broadcast so any receiver registered for that action
	 * can react.
	 */
	void openLogin(Boolean stop)
	{
		Intent intent = new Intent(this, LoginActivity.class);
		
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		
		if (stop) intent.putExtra("finish", true);
		
		startActivity(intent);
		
		Intent stopIntent = new Intent();
		stopIntent.setAction("com.bridabex.whiteglove.BaseActivity.action.LOGOUT");
		stopIntent.addCategory(Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance(this).sendBroadcast(stopIntent);
	}
	/**
	 * Used when no login id is stored. It passes false, so the finish extra is left out.
	 */
	void openLoginAfterSetup()
	{
		openLogin(false);
	}
	void openHoursSummary()
	{
		Intent intent = new Intent(this, HoursSummaryActivity.class);
		startActivity(intent);
	}
	/**
	 * Clear-top plus single-top reuses a break timer screen already in the stack. finish then
	 * removes this screen.
	 */
	public void openBreakTimer() {
		Intent intent = new Intent(this, BreakTimerScreenActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|
				Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * Starts the upgrade screen and clears the app's clocked-in flag. The banner rule in onResume
	 * and VersionUpgraderReceiver then hides the banner afterwards.
	 */
	public void upgradeAvailableLayout_onClick(View v)
	{
		Intent intent = new Intent(this, VersionUpgradeActivity.class);
		startActivity(intent);
		app.setClockedIn(false);
	}

	public void showAppInfo(View v) {
		ActivityHelper.showAppInfo(this);
	}
	/**
	 * Shows a non-cancelable password dialog built from the login layout. A matching password
	 * clears the timeout flag and the last-use stamp. A wrong one shows a toast, clears the flag
	 * and calls this method again with a new message; the button click has already dismissed the
	 * old dialog, so each failed attempt replaces it. The Logout button is handled by
	 * MainConfirmDialogListener.
	 */
	public void showTimeoutDialog(String message) {
		if (timeoutShown)
			return;

		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.dialog_login, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Timeout");
		builder.setMessage(message);
		builder.setView(view);
		builder.setCancelable(false);
		builder.setPositiveButton("Unlock", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				EditText passwordText = (EditText) view.findViewById(R.id.passwordText);
				if (passwordText.getText().toString().equals(settings.getFcPassword())) {
					dialog.dismiss();
					timeoutShown = false;
					settings.setLastAppUseTimeStamp(0L);
				}
				else {
					Toast.makeText(MainActivity.this, "Incorrect Password", Toast.LENGTH_SHORT).show();
					passwordText.setText("");
					timeoutShown = false;
					showTimeoutDialog("Invalid password. Please try again:");
				}
			}
		});
		builder.setNegativeButton("Logout", new MainConfirmDialogListener(this, this));
		// Set before show, so a second call during the same resume returns at the top of the
		// method.
		timeoutShown = true;
		builder.show();
    }
	/**
	 * Cancelable notice. Both OK and cancel clear trialShown, so a later day's check can show it
	 * again.
	 */
	public void showTrialNotice(long daysLeft) {
		if (trialShown)
			return;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Trial Notice");
		builder.setMessage("Your DA's office needs to setup automatic payment on your DA app account. Please notify your office. Your account will remain active for " + daysLeft + " days.");
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				trialShown = false;
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				trialShown = false;
				dialog.dismiss();
			}
		});
		trialShown = true;
		builder.show();
	}
	/**
	 * Appends the stored error detail to the message. OK is handled by
	 * MainActivityLogoutClickListener; cancel only clears the flag.
	 */
	public void showTimesheetSyncError() {
		if (timesheetErrorShown)
			return;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Timesheet Sync Error");
		builder.setMessage("There was an error syncing your timesheet. Please contact support.\nDetails: " + settings.getTimeTrackSyncError());
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				timesheetErrorShown = false;
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("OK", new MainActivityLogoutClickListener(this));
		timesheetErrorShown = true;
		builder.show();
	}
	/**
	 * Follows the same pattern as the timesheet error, using the cache sync error text and
	 * MainActivityDialogResetListener on OK.
	 */
	public void showBackgroundSyncError() {
		if (backgroundSyncErrorShown)
			return;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Background Restaurant Data Sync Error");
		builder.setMessage("There was an error syncing the background restaurant data. Please contact support.\nDetails: " + settings.getJsonCacheSyncError());
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				backgroundSyncErrorShown = false;
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("OK", new MainActivityDialogResetListener(this));
		backgroundSyncErrorShown = true;
		builder.show();
	}
	/**
	 * Cancel and dismissal only clear the flag. Details opens ValidateRestaurantsActivity with
	 * clear-top and new-task flags and finishes this screen.
	 */
	public void showRestaurantSyncError() {
		if (restaurantSyncErrorShown)
			return;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Restaurant Sync Error");
		builder.setMessage("There was an error saving restaurant data. Tap details for more information.");
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				restaurantSyncErrorShown = false;
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				restaurantSyncErrorShown = false;
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("Details", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				restaurantSyncErrorShown = false;

				Intent intent = new Intent(MainActivity.this, ValidateRestaurantsActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|
						Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);

				finish();
			}
		});
		restaurantSyncErrorShown = true;
		builder.show();
	}
	/**
	 * The do/while(false) block lets either guard break to the end, so nothing happens when the
	 * dialog is already showing or no clock-out text is stored. Otherwise it cancels the
	 * notification with NotificationHelper.notificationId and picks one of two dialogs by the
	 * message prefix.
	 */
	public void showForceClockOutDialog() {
		do {
			if (forceClockOutShown)
				break;
			else if (settings.getTimeTrackForceClockOut().equals(""))
				break;

			NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			manager.cancel(NotificationHelper.notificationId);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			// With the prefix, the dialog is a plain cancelable message with OK. Any other text is
			// treated as HTML for the non-cancelable distance dialog, whose buttons go to
			// MainStoreReportListener and MainTimeTrackNotesListener.
			if (settings.getTimeTrackForceClockOut().contains("You have been force clocked out by your DA on ")) {
				builder.setTitle("Force Clock Out");
				builder.setMessage(settings.getTimeTrackForceClockOut());
				builder.setOnCancelListener(new MainCancelListener(this));
				builder.setPositiveButton("OK", new MainCancelClickListener(this));
			} else {
				LayoutInflater inflater = LayoutInflater.from(this);
				TextView view = (TextView) inflater.inflate(R.layout.dialog_distance, null);
				// ListTagHandler receives the tags that Html.fromHtml passes to its tag handler.
				view.setText(Html.fromHtml(settings.getTimeTrackForceClockOut(), null, new ListTagHandler()));

				builder.setTitle("Far from restaurant");
				builder.setView(view);
				builder.setCancelable(false);
				builder.setPositiveButton("Correct", new MainStoreReportListener(this, this));
				builder.setNegativeButton("Continue", new MainTimeTrackNotesListener(this, this));
			}

			// Set before show. Nothing in this class's own code clears it.
			forceClockOutShown = true;
			builder.show();

		} while (false);
	}
	/**
	 * Non-cancelable dialog reached from onResume and UnlicensedReceiver. Its buttons go to
	 * MainRateDialogListener and MainDialogListener, and unlicensedShown is set before it is
	 * shown.
	 */
	public void showUnlicensedDialog() {
		if (unlicensedShown)
			return;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Application not licensed");
		builder.setMessage("This application is not licensed. Please purchase it from Google Play Store.");
		builder.setCancelable(false);
		builder.setPositiveButton("Buy app", new MainRateDialogListener(this));
		builder.setNegativeButton("Logout & Quit", new MainDialogListener(this, this));
		unlicensedShown = true;
		builder.show();
	}
	/**
	 * Looks up the header views again on every call and returns when the layout has no header,
	 * which leaves the chronometer fields null. With tracking on, the chronometers tick from
	 * stored bases. During a break or lunch, they show stored elapsed texts without ticking.
	 * Otherwise they read zero and the header is hidden.
	 */
	void refreshHeader() {
		headerLayout = (LinearLayout) findViewById(R.id.header_current_activity_layout);
		hoursChrono = (CustomChronometer) findViewById(R.id.hoursActivityChrono);
		hoursDayChrono = (CustomChronometer) findViewById(R.id.hoursDayActivityChrono);
		hoursCountdownChrono = (CountdownChronometer)findViewById(R.id.hoursCountdownChrono);
		headerActivityText = (TextView) findViewById(R.id.header_current_activity_text);
		timerTypeText = (TextView) findViewById(R.id.timer_type_text);

		if (headerLayout == null)
			return;

		hoursCountdownChrono.setTextColor(Color.WHITE);

		// Visibility is applied before the values, so only the selected timer is visible once the
		// header appears.
		updateTimerVisibility();

		// Bind the header click only once
		if (!headerClickBound) {
			headerLayout.setClickable(true);
			headerLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps are ignored while no login id is stored.
					if (settings.getFcId() != -1)
						cycleTimerDisplay(true);
				}
			});
			headerClickBound = true;
		}

		if (settings.getTrackingON()) {
			hoursChrono.setBaseMillis(settings.getHoursWorkedActivityChronoBase());
			hoursChrono.startTicking();
			hoursDayChrono.setBaseMillis(settings.getHoursWorkedChronoBase());
			hoursDayChrono.startTicking();
			hoursCountdownChrono.setBase(timerManager.getOverTimeEndMillis(hoursCountdownChrono));
			hoursCountdownChrono.start();
			headerActivityText.setText(timerManager.buildWorkdayLabel(dateText, timeText));
			headerLayout.setVisibility(View.VISIBLE);
		} else {
			if (timerManager.isOnBreakOrLunch()) {
				hoursChrono.setText(settings.getHoursWorkedActivityElapsedTime());
				hoursDayChrono.setText(settings.getHoursWorkedElapsedTime());
				hoursCountdownChrono.setText(timerManager.getOvertimeRemainingText(hoursCountdownChrono));

				headerActivityText.setText(timerManager.buildWorkdayLabel(dateText, timeText));
				headerLayout.setVisibility(View.VISIBLE);
			} else {
				hoursChrono.setText("00:00:00");
				hoursDayChrono.setText("00:00:00");
				hoursCountdownChrono.setText("00:00:00");
				hoursCountdownChrono.setTextColor(Color.WHITE);

				headerLayout.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Shows exactly one chronometer for type 0 (activity elapsed), 1 (day elapsed) or 2 (day
	 * remaining). Any other value, including -1 from an empty choice list, hides all three and
	 * blanks the label.
	 */
	void updateTimerVisibility() {
		if (settings.getCurrentTimeSheetCountDownType() == 0) {
			hoursDayChrono.setVisibility(View.GONE);
			hoursChrono.setVisibility(View.VISIBLE);
			hoursCountdownChrono.setVisibility(View.GONE);

			timerTypeText.setText("Activity Elapsed: ");
		} else if (settings.getCurrentTimeSheetCountDownType() == 1) {
			hoursDayChrono.setVisibility(View.VISIBLE);
			hoursChrono.setVisibility(View.GONE);
			hoursCountdownChrono.setVisibility(View.GONE);

			timerTypeText.setText("Day Elapsed: ");
		} else if (settings.getCurrentTimeSheetCountDownType() == 2) {
			hoursDayChrono.setVisibility(View.GONE);
			hoursChrono.setVisibility(View.GONE);
			hoursCountdownChrono.setVisibility(View.VISIBLE);

			timerTypeText.setText("Day Remaining: ");
		} else {
			hoursDayChrono.setVisibility(View.GONE);
			hoursChrono.setVisibility(View.GONE);
			hoursCountdownChrono.setVisibility(View.GONE);

			timerTypeText.setText("");
		}
	}
	/** Gets activated when clicked on the chronometer box **/
	void cycleTimerDisplay(Boolean showFeedback) {
		// Builds the enabled types in fixed order 0 to 3 and moves the stored type to the next
		// one, wrapping to the first; an unknown current type also jumps to the first. Example:
		// activity, day and summary enabled give [0, 1, 3]. From 1 the next is 3, which is not
		// kept: the stored type becomes 0, and when feedback is wanted and this is not the summary
		// screen, the hours summary opens instead of a redraw. With no enabled types, -1 is
		// stored.
		ArrayList<Integer> choices = new ArrayList<Integer>();
		if (settings.getTimeSheetTimerActivityEnabled()) choices.add(0);
		if (settings.getTimeSheetTimerDayEnabled()) choices.add(1);
		if (settings.getTimeSheetCountDownDayEnabled()) choices.add(2);
		if (settings.getTimeSheetTimerSummaryEnabled()) choices.add(3);

		if (choices.size() == 0) {
			settings.setCurrentTimeSheetCountDownType(-1);
		} else if (choices.size() == 1) {
			settings.setCurrentTimeSheetCountDownType(choices.get(0));
		} else {
			int index = choices.indexOf(settings.getCurrentTimeSheetCountDownType());

			if (index == -1) {
				settings.setCurrentTimeSheetCountDownType(choices.get(0));
			} else if (index == choices.size() - 1) {
				settings.setCurrentTimeSheetCountDownType(choices.get(0));
			} else {
				settings.setCurrentTimeSheetCountDownType(choices.get(index + 1));
			}
		}

		// If 3 is the only choice, choices.get(0) is 3 again, so the stored type stays 3 and the
		// header shows no timer.
		if (settings.getCurrentTimeSheetCountDownType() == 3) {
			settings.setCurrentTimeSheetCountDownType(choices.get(0));
			if (!(this instanceof HoursSummaryActivity) && showFeedback) {
				openHoursSummary();
				return;
			}
		}
		
		refreshHeader();

		// Callers that pass false get the redraw without a toast. Summary and hidden types have no
		// toast.
		if (!showFeedback)
			return;

		if (settings.getCurrentTimeSheetCountDownType() == 0) {
			Toast.makeText(this, "Activity Elapsed", Toast.LENGTH_SHORT).show();
		} else if (settings.getCurrentTimeSheetCountDownType() == 1) {
			Toast.makeText(this, "Day Elapsed", Toast.LENGTH_SHORT).show();
		}else if (settings.getCurrentTimeSheetCountDownType() == 2) {
			Toast.makeText(this, "Day Remaining", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Labels the seven timesheet column headers starting from the stored week start, where 0 is
	 * Monday and 5 is Saturday. For example, 2 gives Wed, Thu, Fri, Sat, Sun, Mon, Tue. Any other
	 * value matches no case and leaves the labels as they were.
	 */
	void setTimesheetDayLabels() {
		switch (settings.getWeekStartDay()) {
			case 0:
				((TextView) findViewById(R.id.cal_1st_day_timesheet)).setText("Mon");
				((TextView) findViewById(R.id.cal_2nd_day_timesheet)).setText("Tue");
				((TextView) findViewById(R.id.cal_3rd_day_timesheet)).setText("Wed");
				((TextView) findViewById(R.id.cal_4th_day_timesheet)).setText("Thu");
				((TextView) findViewById(R.id.cal_5th_day_timesheet)).setText("Fri");
				((TextView) findViewById(R.id.cal_6th_day_timesheet)).setText("Sat");
				((TextView) findViewById(R.id.cal_7th_day_timesheet)).setText("Sun");
				break;
			case 1:
				((TextView) findViewById(R.id.cal_1st_day_timesheet)).setText("Tue");
				((TextView) findViewById(R.id.cal_2nd_day_timesheet)).setText("Wed");
				((TextView) findViewById(R.id.cal_3rd_day_timesheet)).setText("Thu");
				((TextView) findViewById(R.id.cal_4th_day_timesheet)).setText("Fri");
				((TextView) findViewById(R.id.cal_5th_day_timesheet)).setText("Sat");
				((TextView) findViewById(R.id.cal_6th_day_timesheet)).setText("Sun");
				((TextView) findViewById(R.id.cal_7th_day_timesheet)).setText("Mon");
				break;
			case 2:
				((TextView) findViewById(R.id.cal_1st_day_timesheet)).setText("Wed");
				((TextView) findViewById(R.id.cal_2nd_day_timesheet)).setText("Thu");
				((TextView) findViewById(R.id.cal_3rd_day_timesheet)).setText("Fri");
				((TextView) findViewById(R.id.cal_4th_day_timesheet)).setText("Sat");
				((TextView) findViewById(R.id.cal_5th_day_timesheet)).setText("Sun");
				((TextView) findViewById(R.id.cal_6th_day_timesheet)).setText("Mon");
				((TextView) findViewById(R.id.cal_7th_day_timesheet)).setText("Tue");
				break;
			case 3:
				((TextView) findViewById(R.id.cal_1st_day_timesheet)).setText("Thu");
				((TextView) findViewById(R.id.cal_2nd_day_timesheet)).setText("Fri");
				((TextView) findViewById(R.id.cal_3rd_day_timesheet)).setText("Sat");
				((TextView) findViewById(R.id.cal_4th_day_timesheet)).setText("Sun");
				((TextView) findViewById(R.id.cal_5th_day_timesheet)).setText("Mon");
				((TextView) findViewById(R.id.cal_6th_day_timesheet)).setText("Tue");
				((TextView) findViewById(R.id.cal_7th_day_timesheet)).setText("Wed");
				break;
			case 4:
				((TextView) findViewById(R.id.cal_1st_day_timesheet)).setText("Fri");
				((TextView) findViewById(R.id.cal_2nd_day_timesheet)).setText("Sat");
				((TextView) findViewById(R.id.cal_3rd_day_timesheet)).setText("Sun");
				((TextView) findViewById(R.id.cal_4th_day_timesheet)).setText("Mon");
				((TextView) findViewById(R.id.cal_5th_day_timesheet)).setText("Tue");
				((TextView) findViewById(R.id.cal_6th_day_timesheet)).setText("Wed");
				((TextView) findViewById(R.id.cal_7th_day_timesheet)).setText("Thu");
				break;
			case 5:
				((TextView) findViewById(R.id.cal_1st_day_timesheet)).setText("Sat");
				((TextView) findViewById(R.id.cal_2nd_day_timesheet)).setText("Sun");
				((TextView) findViewById(R.id.cal_3rd_day_timesheet)).setText("Mon");
				((TextView) findViewById(R.id.cal_4th_day_timesheet)).setText("Tue");
				((TextView) findViewById(R.id.cal_5th_day_timesheet)).setText("Wed");
				((TextView) findViewById(R.id.cal_6th_day_timesheet)).setText("Thu");
				((TextView) findViewById(R.id.cal_7th_day_timesheet)).setText("Fri");
				break;
		}
	}
	/**
	 * Applies the same mapping as setTimesheetDayLabels to the calendar header views instead of
	 * the timesheet ones.
	 */
	void setDayLabels() {
		switch (settings.getWeekStartDay()) {
			case 0:
				((TextView) findViewById(R.id.cal_1st_day)).setText("Mon");
				((TextView) findViewById(R.id.cal_2nd_day)).setText("Tue");
				((TextView) findViewById(R.id.cal_3rd_day)).setText("Wed");
				((TextView) findViewById(R.id.cal_4th_day)).setText("Thu");
				((TextView) findViewById(R.id.cal_5th_day)).setText("Fri");
				((TextView) findViewById(R.id.cal_6th_day)).setText("Sat");
				((TextView) findViewById(R.id.cal_7th_day)).setText("Sun");
				break;
			case 1:
				((TextView) findViewById(R.id.cal_1st_day)).setText("Tue");
				((TextView) findViewById(R.id.cal_2nd_day)).setText("Wed");
				((TextView) findViewById(R.id.cal_3rd_day)).setText("Thu");
				((TextView) findViewById(R.id.cal_4th_day)).setText("Fri");
				((TextView) findViewById(R.id.cal_5th_day)).setText("Sat");
				((TextView) findViewById(R.id.cal_6th_day)).setText("Sun");
				((TextView) findViewById(R.id.cal_7th_day)).setText("Mon");
				break;
			case 2:
				((TextView) findViewById(R.id.cal_1st_day)).setText("Wed");
				((TextView) findViewById(R.id.cal_2nd_day)).setText("Thu");
				((TextView) findViewById(R.id.cal_3rd_day)).setText("Fri");
				((TextView) findViewById(R.id.cal_4th_day)).setText("Sat");
				((TextView) findViewById(R.id.cal_5th_day)).setText("Sun");
				((TextView) findViewById(R.id.cal_6th_day)).setText("Mon");
				((TextView) findViewById(R.id.cal_7th_day)).setText("Tue");
				break;
			case 3:
				((TextView) findViewById(R.id.cal_1st_day)).setText("Thu");
				((TextView) findViewById(R.id.cal_2nd_day)).setText("Fri");
				((TextView) findViewById(R.id.cal_3rd_day)).setText("Sat");
				((TextView) findViewById(R.id.cal_4th_day)).setText("Sun");
				((TextView) findViewById(R.id.cal_5th_day)).setText("Mon");
				((TextView) findViewById(R.id.cal_6th_day)).setText("Tue");
				((TextView) findViewById(R.id.cal_7th_day)).setText("Wed");
				break;
			case 4:
				((TextView) findViewById(R.id.cal_1st_day)).setText("Fri");
				((TextView) findViewById(R.id.cal_2nd_day)).setText("Sat");
				((TextView) findViewById(R.id.cal_3rd_day)).setText("Sun");
				((TextView) findViewById(R.id.cal_4th_day)).setText("Mon");
				((TextView) findViewById(R.id.cal_5th_day)).setText("Tue");
				((TextView) findViewById(R.id.cal_6th_day)).setText("Wed");
				((TextView) findViewById(R.id.cal_7th_day)).setText("Thu");
				break;
			case 5:
				((TextView) findViewById(R.id.cal_1st_day)).setText("Sat");
				((TextView) findViewById(R.id.cal_2nd_day)).setText("Sun");
				((TextView) findViewById(R.id.cal_3rd_day)).setText("Mon");
				((TextView) findViewById(R.id.cal_4th_day)).setText("Tue");
				((TextView) findViewById(R.id.cal_5th_day)).setText("Wed");
				((TextView) findViewById(R.id.cal_6th_day)).setText("Thu");
				((TextView) findViewById(R.id.cal_7th_day)).setText("Fri");
				break;
		}
	}

	/**
	 * On a force-clock-out broadcast while resumed, a message with the fixed prefix updates the
	 * embedded timesheet fragment and stops location. The dialog is then shown for any stored
	 * text.
	 */
	public class ForceClockOutReceiver extends BroadcastReceiver
	{
		private String tag = ForceClockOutReceiver.class.getSimpleName();

		@Override
		public void onReceive(Context context, Intent intent) {
			Crashlytics.log(Log.DEBUG, tag, "onReceive");

			if (paused) return;

			if (settings.getTimeTrackForceClockOut().contains("You have been force clocked out by your DA on ")) {
				// context was set to this activity in onCreate, so this tests whether the running
				// screen is a WhiteGloveActivity. On other screens, the location service is not
				// stopped here.
				if (MainActivity.this.context instanceof WhiteGloveActivity) {
					WhiteGloveActivity wga = (WhiteGloveActivity) MainActivity.this.context;
					// The fragment may not exist yet. When it does, its chronometer is stopped and
					// set to zero before its buttons are updated.
					if (wga.timesheetFragment != null) {
						wga.timesheetFragment.updatePreviousHours();
						wga.timesheetFragment.hoursChronometer.stopTicking();
						wga.timesheetFragment.hoursChronometer.setText("00:00:00");
						wga.timesheetFragment.updateButtons();
					}
					timerManager.locator.stopLocationService();
				}
			}
			showForceClockOutDialog();
		}
	}
	/**
	 * Receives the same action as ForceClockOutReceiver. It stops the header chronometers before
	 * refreshHeader restarts or zeroes them from the newly stored state.
	 */
	public class ActivityHeaderForceClockOutReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			if (paused) return;

			if (hoursChrono != null) hoursChrono.stopTicking();
			if (hoursDayChrono != null) hoursDayChrono.stopTicking();
			if (hoursCountdownChrono != null) hoursCountdownChrono.stop();
			
			refreshHeader();
		}
	}
	/**
	 * Shows the unlicensed dialog when the broadcast arrives while resumed. The dialog's flag
	 * keeps it from duplicating the copy shown by onResume.
	 */
	public class UnlicensedReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			if (paused) return;

			showUnlicensedDialog();
		}
	}
	/**
	 * Applies onResume's clocked-in banner rule when the upgrade broadcast arrives. Screens
	 * without the banner layout ignore it.
	 */
	public class VersionUpgraderReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			LinearLayout upgradeLayout = (LinearLayout)findViewById(R.id.upgradeAvailableLayout);
			if (paused) return;

			if (upgradeLayout != null) {
				if (app.getClockedIn() != null && app.getClockedIn() == true)
					upgradeLayout.setVisibility(View.VISIBLE);
				else
					upgradeLayout.setVisibility(View.GONE);
			}
		}
	}
}
