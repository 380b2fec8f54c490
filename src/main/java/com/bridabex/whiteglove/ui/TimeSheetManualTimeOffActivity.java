/*
 * Lets a user add, edit or delete one day's time-off entry, with the action taken from the "type"
 * intent extra and the starting values taken from the app's current store record. onCreate copies
 * that record's name, ids and start and end strings into fields and into two Calendars, which the
 * time buttons, pickers and submit path then use. Submit validates the entry and, except for
 * delete, checks it against the app's stored list for an overlapping time range. With no overlap
 * it builds an Activity2 and starts TimeOffSaveTask; with an overlap it shows a Continue/Cancel
 * dialog first. The picker, choice and dialog listeners are separate classes that each receive
 * this activity.
 */
package com.bridabex.whiteglove.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.WhiteGloveApp;
import com.bridabex.whiteglove.bl.tasks.AvailableActivitiesTask;
import com.bridabex.whiteglove.bl.tasks.TimeOffSaveTask;
import com.bridabex.whiteglove.logic.Activity2;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;
import app.common.ui.util.ActivityHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class TimeSheetManualTimeOffActivity extends BaseActivity {
	Button btnActivity;
	Button btnStartTime;
	Button btnEndTime;
	
	WhiteGlovePreferences prefs;
	WhiteGloveApp app;	
	EditText notesText;

	TimePickerDialog startPicker;
	TimePickerDialog endPicker;
	SimpleDateFormat timeFormat;
	
	/**
	 * Copied from the current store: an id of -1 means no Time Off type is chosen yet, and
	 * serverId lets the overlap check skip the record itself.
	 */
	int activityId;
	long serverId;
	String activityName;
	String startTimeStr;
	String endTimeStr;
	/**
	 * Minutes from the record's sortOrder, added to both parsed times here; findOverlappingTimeOff
	 * adds each stored record's own sortOrder the same way, so compared ranges carry the same kind
	 * of shift.
	 */
	int durationMinutes;
	
	String type;
	public Boolean destroyed = false;

	Calendar startCal = Calendar.getInstance();
	Calendar endCal = Calendar.getInstance();

	/**
	 * Cleared when a picker is opened; nothing in this class reads them.
	 */
	Boolean startPicked = false;
	Boolean endPicked = false;

	/**
	 * Scratch calendars refilled by findOverlappingTimeOff for each record it checks; after a
	 * match they hold that record's shifted range, which the overlap message prints.
	 */
	Calendar overlapStart = Calendar.getInstance();
	Calendar overlapEnd = Calendar.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.timesheet_manual_timeoff);
				
		final ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
		
	    prefs = WhiteGlovePreferences.getInstance(getApplicationContext());
		app = (WhiteGloveApp) getApplicationContext();		
	    activityName = app.getCurrentStore().name;
	    startTimeStr = app.getCurrentStore().extraInfo;
	    endTimeStr = app.getCurrentStore().extraNotes;
	    durationMinutes = app.getCurrentStore().sortOrder;

	    // An empty end string makes the entry a zero-length range at the start time.
	    if (endTimeStr.equals(""))
	    	endTimeStr = startTimeStr;
	    
	    type = getIntent().getStringExtra("type");
	    activityId = app.getCurrentStore().id;
	    serverId = app.getCurrentStore().serverId;	    
	    
	    btnActivity = (Button)findViewById(R.id.btnActivity);
	    btnStartTime = (Button)findViewById(R.id.btnStartTime);
	    btnEndTime = (Button)findViewById(R.id.btnEndTime);
	    notesText = (EditText)findViewById(R.id.notesText);
	    
	    if (activityName != null && !activityName.trim().equals(""))
	    	btnActivity.setText(activityName);

		timeFormat = new SimpleDateFormat("hh:mm a", Locale.US);
		timeFormat.setTimeZone(TimeZone.getDefault());

		// If parsing below fails, the calendars stay cleared, so the buttons show 12:00 AM of the
		// epoch day instead of a time from the record.
		startCal.clear();
		endCal.clear();
		
		// This formatter uses the device's default zone, so stored strings are read as local
		// wall-clock times; for example, a start of 09:00:00 with durationMinutes 30 shows 09:30
		// AM.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		
	    try {
	    	Date dateStart = formatter.parse(startTimeStr);
	    	Date dateEnd = formatter.parse(endTimeStr);
			startCal.setTime(dateStart);
			startCal.add(Calendar.MINUTE, durationMinutes);
			startCal.setTimeZone(TimeZone.getDefault());
			endCal.setTime(dateEnd);
			endCal.add(Calendar.MINUTE, durationMinutes);
			endCal.setTimeZone(TimeZone.getDefault());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		btnStartTime.setText(timeFormat.format(startCal.getTime()));
		btnEndTime.setText(timeFormat.format(endCal.getTime()));

		// The final false opens 12-hour pickers seeded with the 24-hour hour, so 14 appears as 2
		// PM.
		startPicker = new TimePickerDialog(this, startListener, startCal.get(Calendar.HOUR_OF_DAY), startCal.get(Calendar.MINUTE), false);
		endPicker = new TimePickerDialog(this, endListener, endCal.get(Calendar.HOUR_OF_DAY), endCal.get(Calendar.MINUTE), false);

		SimpleDateFormat dateFormat1 = new SimpleDateFormat("EEE MMM dd, hh:mm a", Locale.US);
		SimpleDateFormat dateFormat2 = new SimpleDateFormat("EEE MMM dd", Locale.US);
		
		String introMessage = "";
		// Only edit, add and delete set a lead-in; any other or missing type leaves it empty, so
		// only the generic instructions show.
		if (type != null && type.equals("edit"))
			introMessage = "Edit the information below for " + activityName + " from " + dateFormat1.format(startCal.getTime()) + ", to " + dateFormat1.format(endCal.getTime()) + ",";
		else if (type != null && type.equals("add"))
			introMessage = "Fill in the information below to add a new Time Off on " + dateFormat2.format(startCal.getTime()) + ", ";
		else if (type != null && type.equals("delete")) {
			introMessage = "Make sure you want to delete " + activityName + " from " + dateFormat1.format(startCal.getTime()) + ", to " + dateFormat1.format(endCal.getTime()) + ",";
			findViewById(R.id.viewAddEdit).setVisibility(View.GONE);
		}
			
		((TextView)findViewById(R.id.view_timesheet_change_intro)).setText(Html.fromHtml(introMessage + " then scroll down and tap <b>Submit</b>. Make sure you have a valid Internet connection as this feature requires connectivity."));			
	}

	@Override
	protected Dialog onCreateDialog(int id) {
	    switch (id) {
	    case 0:
	    	startPicker.show();
	        break;
	    case 1:
	    	endPicker.show();
	        break;
	    }
	    return null;
	}

	/**
	 * Reuses the app's nearby list only when it is non-empty and the stored refresh stamp equals
	 * today's; otherwise it starts AvailableActivitiesTask. Calendar.MONTH is zero-based, so March
	 * is written as 2, and the string must match the one showActivityChoices saves.
	 */
	void fetchActivities() {
		List<Activity2> storesNearby = app.getNearbyStores();		
		Calendar cal = Calendar.getInstance();
		String today = cal.get(Calendar.MONTH) + "/" + cal.get(Calendar.DATE) + "/" + cal.get(Calendar.YEAR);
		if (storesNearby == null || storesNearby.size() == 0 || !prefs.getTimeTrackActivitiesSelectionLastRefresh().equalsIgnoreCase(today))
			new AvailableActivitiesTask(this, true).execute();
		else
			showActivityChoices(storesNearby);
	}

	@Override
	protected void onDestroy() {
		// Public flag that is only written in this class.
		destroyed = true;
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case android.R.id.home:
	        finish();
	        return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}
	
	public void showAppInfo(View view) {
		ActivityHelper.showAppInfo(this);
	}
	
	public void btnStartTime_onClick(View view) {
		startPicked = false;
		showDialog(0);
	}

	public void btnEndTime_onClick(View view) {
		endPicked = false;
		showDialog(1);
	}
	
	public void btnSubmit_onClick(View view) {
		// Make sure start time is set before end time
		
		if (type != null && !type.equals("delete")) {
			// An id of -1 means no type was chosen, but entries named lunch or break may still
			// pass. activityName may be null here.
			if (activityId == -1 && !"lunch".equalsIgnoreCase(activityName) && !"break".equalsIgnoreCase(activityName)) {
				btnActivity.requestFocus();
				Toast.makeText(this, "Please select a Time Off type", Toast.LENGTH_LONG).show();
				return;			
			}
		
			// Full instants are compared, so equal start and end pass and only a strictly later
			// start is rejected.
			if (startCal.after(endCal)) {
				btnStartTime.requestFocus();
				Toast.makeText(TimeSheetManualTimeOffActivity.this, "Start time cannot be after end time", Toast.LENGTH_LONG).show();
				return;
			}
		}

		// Notes are required on every path, including delete, which skips the checks above.
		if (ActivityHelper.isTextEqual(notesText, "")) {
			notesText.requestFocus();
			notesText.setError("Please enter notes for this Time Off");
			return;
		}

		if (type != null && !type.equals("delete")) {
			// See if overlap with existing time off
			Activity2 overlap = findOverlappingTimeOff();
			if (overlap == null) 
				saveTimeOff();
			else {
				// The message reads overlapStart and overlapEnd, left set to the matched record's
				// shifted range; HH:mm here is 24-hour, unlike the buttons.
				SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.US);
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle("Overlap");
				alert.setMessage(ActivityHelper.newBuilder("Your Time Off overlaps with ").append(overlap.name).append(" from ").append(dateFormat.format(overlapStart.getTime())).append(" to ").append(dateFormat.format(overlapEnd.getTime())).append(". Would you like to Continue?").toString());
				alert.setPositiveButton("Continue", new TimeSheetRefreshClickListener(this));
				alert.setNegativeButton("Cancel", new TimeSheetNoOpClickListener(this));
				alert.show();
			}
		}
		else
			saveTimeOff();
	}
	
	/**
	 * Returns the first record in app.getStores() whose shifted range overlaps startCal to endCal,
	 * or null when the list is null or nothing overlaps. Records whose strings fail to parse are
	 * skipped. Both ends are strict, so back-to-back ranges pass: ours at 10:00-11:00 against one
	 * at 09:00-10:00 tests 10:00 < 10:00, which is false.
	 */
	Activity2 findOverlappingTimeOff() {
		List<Activity2> storeList = app.getStores();
		
		if (storeList == null)
			return null;
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		for (Activity2 actExisting : storeList) {
			try {
				Date dateStart = formatter.parse(actExisting.extraInfo);
				Date dateEnd = formatter.parse(actExisting.extraNotes);
				overlapStart.clear();
				overlapStart.setTime(dateStart);
				overlapStart.add(Calendar.MINUTE, actExisting.sortOrder);
				overlapEnd.clear();
				overlapEnd.setTime(dateEnd);
				overlapEnd.add(Calendar.MINUTE, actExisting.sortOrder);
				// Skip the record being edited
				if (serverId != actExisting.serverId && startCal.getTimeInMillis() < overlapEnd.getTimeInMillis() && endCal.getTimeInMillis() > overlapStart.getTimeInMillis())
					return actExisting;
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
	/**
	 * Caches the list on the app and stamps today so fetchActivities can reuse it, then keeps only
	 * entries with isTimeOff 1 whose roles contain the session role. The choice listener receives
	 * only the names array, in the filtered list's order; an empty result still shows the dialog
	 * with only Refresh.
	 */
	public void showActivityChoices(List<Activity2> list) {
		app.setNearbyStores(list);
		String[] storeNames;
		Calendar cal = Calendar.getInstance();
		prefs.setTimeTrackActivitiesSelectionLastRefresh(cal.get(Calendar.MONTH) + "/" + cal.get(Calendar.DATE) + "/" + cal.get(Calendar.YEAR));
		List<Activity2> newList = new ArrayList<Activity2>();
		for (int i=0; i<list.size(); i++) {
			if (list.get(i).isTimeOff == 1 && list.get(i).roles.contains(prefs.getSessionRole())) {
				newList.add(list.get(i));
			}
		}
		storeNames = new String[newList.size()];
		for (int i = 0; i < newList.size(); i++) {
			storeNames[i] = newList.get(i).name;
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, storeNames);
		AlertDialog.Builder alert = new AlertDialog.Builder(TimeSheetManualTimeOffActivity.this);
		alert.setTitle("Select Time Off").setPositiveButton("Refresh", new TimeSheetSyncClickListener(this)).setAdapter(adapter, new TimeSheetStoreChoiceListener(this, storeNames)).show();
	}

	
	public void btnCancel_onClick(View view) {
		ActivityHelper.finishWithResult(this, Activity.RESULT_CANCELED);
	}
	
	public void btnActivity_onClick(View view) {
		fetchActivities();
	}	
	
	public void setResultOk() {
		ActivityHelper.finishWithResult(this, Activity.RESULT_OK);
	}

	/**
	 * Field initializers run at construction, before onCreate, so these listeners already exist
	 * when onCreate builds the pickers.
	 */
	private TimePickerDialog.OnTimeSetListener startListener = new TimeSheetStartTimeListener(this);
	private TimePickerDialog.OnTimeSetListener endListener = new TimeSheetEndTimeListener(this);

	/**
	 * Writes both calendars as UTC strings, so a local 09:30 on a UTC-5 device becomes T14:30:00.
	 * Edit passes the current store as the original plus the new entry, add passes no original,
	 * and delete passes only the original. type must be non-null here, and any other value starts
	 * no task.
	 */
	void saveTimeOff() {
		Activity2 act = new Activity2();
		act.serverId = app.getCurrentStore().serverId;
		act.id = activityId;
		act.name = activityName;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		startCal.setTimeZone(TimeZone.getDefault());
		endCal.setTimeZone(TimeZone.getDefault());
		String startTimeStr = formatter.format(startCal.getTime());
		String endTimeStr = formatter.format(endCal.getTime());
		act.extraInfo = startTimeStr;
		act.extraNotes = endTimeStr;
		if (type.equals("edit"))
			new TimeOffSaveTask(this, type, "day", notesText.getText().toString(), app.getCurrentStore(), act).execute();	
		else if (type.equals("add"))
			new TimeOffSaveTask(this, type, "day", notesText.getText().toString(), null, act).execute();		
		else if (type.equals("delete"))
			new TimeOffSaveTask(this, type, "day", notesText.getText().toString(), app.getCurrentStore(), null).execute();		
	}	
}
