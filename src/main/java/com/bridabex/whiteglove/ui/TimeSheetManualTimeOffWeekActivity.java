/*
 * Lets a user add one time-off entry spanning weekdays of a pending week built from the app's
 * pending list of TimeReport records. onCreate turns each weekday report into a label in days and
 * its year in dayIds, index for index. The date buttons choose among those labels, and submit
 * turns the chosen labels back into dates at 08:00 local time. Submit then pushes the end out by
 * the configured hours and checks the range against reports that already hold activities. It saves
 * through TimeOffSaveTask in week mode directly, or, when an overlap is found, shows a
 * Continue/Cancel dialog.
 */
package com.bridabex.whiteglove.ui;

import android.app.Activity;
import android.app.AlertDialog;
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
import com.bridabex.whiteglove.logic.TimeReport;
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

public class TimeSheetManualTimeOffWeekActivity extends BaseActivity {
	Button btnActivity;
	Button btnStartTime;
	Button btnEndTime;
	Button btnStartDate;
	Button btnEndDate;
	
	WhiteGlovePreferences prefs;
	WhiteGloveApp app;	
	EditText notesText;
	
	SimpleDateFormat dayFormat;
	
	/**
	 * Labels for the two hidden type buttons; both start on index 0.
	 */
	String[] types;
	List<TimeReport> weekReports;
	public Boolean destroyed = false;
	/**
	 * Stays -1 until a type is chosen; submit stops while it is -1, and saveTimeOff sends it as
	 * the entry id.
	 */
	int selectedType = -1;
	String activityName = "";
	/**
	 * Parallel lists: days holds EEE MMM dd labels and dayIds holds the year of the same report,
	 * since the label has no year.
	 */
	ArrayList<String> days = new ArrayList<String>();
	ArrayList<Integer> dayIds = new ArrayList<Integer>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.timesheet_manual_timeoff_week);
				
		final ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

	    types = new String[] {"Full Day", "Half Day"};
		
	    prefs = WhiteGlovePreferences.getInstance(getApplicationContext());
		app = (WhiteGloveApp) getApplicationContext();		
	    dayFormat = new SimpleDateFormat("EEE MMM dd", Locale.US);
	    
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		// A null list closes the screen before any view is looked up.
		weekReports = app.getPendingList();
		
		if (weekReports == null) {
			Toast.makeText(this, "Week time report not assgined", Toast.LENGTH_LONG).show();
			this.finish();
			return;
		}
		
		// Saturdays and Sundays are dropped by their EEE text, and reports whose dateKey fails to
		// parse are skipped silently. The year is the integer before the first dash of the
		// yyyy-MM-dd key.
		for (int i=0; i<weekReports.size(); i++) {
	        try {
				Date day = fmt.parse(weekReports.get(i).dateKey);
				String tmp = dayFormat.format(day);
				if (tmp.contains("Sun") || tmp.contains("Sat"))
					continue;
				days.add(tmp);
				dayIds.add(Integer.valueOf(weekReports.get(i).dateKey.substring(0, weekReports.get(i).dateKey.indexOf("-"))));
			} catch (ParseException e) {}
		}
		
	    btnActivity = (Button)findViewById(R.id.btnActivity);
	    btnStartTime = (Button)findViewById(R.id.btnStartTime);
	    // Both time buttons are hidden, though btnStartTime still takes focus on a range error in
	    // submit.
	    btnStartTime.setVisibility(View.GONE);
	    btnEndTime = (Button)findViewById(R.id.btnEndTime);
	    btnEndTime.setVisibility(View.GONE);
	    btnStartDate = (Button)findViewById(R.id.btnStartDate);
	    btnEndDate = (Button)findViewById(R.id.btnEndDate);
	    notesText = (EditText)findViewById(R.id.notesText);

	    // The screen closes if every report was a weekend or failed to parse, because days is then empty.
	    if (days.isEmpty()) {
			Toast.makeText(this, "Week time report not assgined", Toast.LENGTH_LONG).show();
			this.finish();
			return;
	    }
	    // Defaults run from the first to the last weekday label, in list order.
	    btnStartDate.setText(days.get(0));
	    btnEndDate.setText(days.get(days.size()-1));
	    btnStartTime.setText(types[0]);
	    btnEndTime.setText(types[0]);
	    
		String introMessage = "Fill in the information below to add a new Time Off for the week of " + days.get(0) + " to " + days.get(days.size()-1) + ",";
			
		((TextView)findViewById(R.id.view_timesheet_change_intro)).setText(Html.fromHtml(introMessage + " then scroll down and tap <b>Submit</b>. Make sure you have a valid Internet connection as this feature requires connectivity."));			
	}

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

	/**
	 * Both date buttons list the same labels, but each hands the choice to a different listener
	 * class.
	 */
	public void btnStartDate_onClick(View view) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, days);
		AlertDialog.Builder alert = new AlertDialog.Builder(TimeSheetManualTimeOffWeekActivity.this);
		alert.setTitle("Choose Day").setAdapter(adapter, new TimeOffReasonSelectListener(this)).show();
	}

	public void btnEndDate_onClick(View view) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, days);
		AlertDialog.Builder alert = new AlertDialog.Builder(TimeSheetManualTimeOffWeekActivity.this);
		alert.setTitle("Choose Day").setAdapter(adapter, new TimeOffCodeSelectListener(this)).show();
	}

	/**
	 * Both type buttons list Full Day and Half Day, each with its own listener class.
	 */
	public void btnStartTime_onClick(View view) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, types);
		AlertDialog.Builder alert = new AlertDialog.Builder(TimeSheetManualTimeOffWeekActivity.this);
		alert.setTitle("Select Type").setAdapter(adapter, new TimeOffTypeSelectListener(this)).show();
	}

	public void btnEndTime_onClick(View view) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, types);
		AlertDialog.Builder alert = new AlertDialog.Builder(TimeSheetManualTimeOffWeekActivity.this);
		alert.setTitle("Select Type").setAdapter(adapter, new TimeOffPeriodSelectListener(this)).show();
	}
	
	/**
	 * Rebuilds start and end dates from the button labels. Because the EEE MMM dd parse has no
	 * year, the year is looked up in dayIds at the label's position in days. A label that fails to
	 * parse throws ParseException out of this handler.
	 */
	public void btnSubmit_onClick(View view) throws ParseException {
		
		if (selectedType == -1) {
			btnActivity.requestFocus();
			Toast.makeText(this, "Please select a Time Off type", Toast.LENGTH_LONG).show();
			return;			
		}
		
		Calendar startCal = Calendar.getInstance();
		Calendar endCal = Calendar.getInstance();
		startCal.clear();
		endCal.clear();
		startCal.setTime(dayFormat.parse(btnStartDate.getText().toString()));
		endCal.setTime(dayFormat.parse(btnEndDate.getText().toString()));
		startCal.set(Calendar.YEAR, dayIds.get(days.indexOf(btnStartDate.getText().toString())));
		endCal.set(Calendar.YEAR, dayIds.get(days.indexOf(btnEndDate.getText().toString())));
		
		// Equal days pass, so a single-day range is allowed.
		if (startCal.after(endCal)) {
			btnStartTime.requestFocus();
			Toast.makeText(this, "Start time cannot be after end time", Toast.LENGTH_LONG).show();
			return;
		}

		if (ActivityHelper.isTextEqual(notesText, "")) {
			notesText.requestFocus();
			notesText.setError("Please enter notes for this Time Off");
			return;
		}
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		// Only the formatter is UTC; the calendars stay local, so 08:00 on a UTC+2 device is
		// written as T06:00:00.
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		startCal.setTimeZone(TimeZone.getDefault());
		
		// Both days start at 8:00; the end is then extended by the configured hours
		startCal.set(Calendar.HOUR_OF_DAY, 8);
		startCal.set(Calendar.MINUTE, 0);
		startCal.set(Calendar.SECOND, 0);
		endCal.set(Calendar.HOUR_OF_DAY, 8);
		endCal.set(Calendar.MINUTE, 0);
		endCal.set(Calendar.SECOND, 0);
		
		// Hours are turned into milliseconds before the cast: a setting of 8 adds 28,800,000 ms
		// and moves the end day's 08:00 to 16:00, while the start stays at 08:00.
		long add = (long)(prefs.getMaxOvertimeHours() * 60 * 60 * 1000);		
		endCal.setTimeInMillis(endCal.getTimeInMillis() + add);
		endCal.setTimeZone(TimeZone.getDefault());
		
		String startTimeStr = formatter.format(startCal.getTime());
		String endTimeStr = formatter.format(endCal.getTime());
		
		// A non-null result is a weekday name; the Continue listener is given the two formatted
		// strings.
		String overlapDate = findOverlapDay(startCal, endCal);
		if (overlapDate == null)
			saveTimeOff(startTimeStr, endTimeStr);
		else {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("Overlap");
			alert.setMessage("Your Time Off overlaps with existing hours on " + overlapDate + ". Would you like to Continue?");
			alert.setPositiveButton("Continue", new TimeSheetWeekSaveClickListener(this, startTimeStr, endTimeStr));
			alert.setNegativeButton("Cancel", new TimeSheetWeekNoOpClickListener(this));
			alert.show();
		}
	}
	
	
	/**
	 * Caches the list on the app and stamps today for fetchActivities, then offers only entries
	 * with isTimeOff 1 whose roles contain the session role; the choice listener receives just the
	 * names, in filtered order.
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
		AlertDialog.Builder alert = new AlertDialog.Builder(TimeSheetManualTimeOffWeekActivity.this);
		alert.setTitle("Select Time Off").setPositiveButton("Refresh", new TimeSheetWeekSyncClickListener(this)).setAdapter(adapter, new TimeSheetWeekStoreChoiceListener(this, storeNames)).show();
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
	 * Scans reports that hold at least one activity, weekends included, and tests whether each
	 * report's day at 08:00 local lies inside start to end, inclusive at both ends. It returns the
	 * first hit as a full weekday name such as Tuesday. Since the start is anchored at 08:00, a
	 * report on the start day always matches. Any exception ends the scan and returns null, which
	 * the caller treats as no overlap.
	 */
	String findOverlapDay(Calendar start, Calendar end) {
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
			SimpleDateFormat format2 = new SimpleDateFormat("EEEE", Locale.US);
			Calendar reportDate = Calendar.getInstance();
			reportDate.clear();
			for (int i=0; i<weekReports.size(); i++) {
				if (weekReports.get(i).activities == null || weekReports.get(i).activities.size() <= 0)
					continue;
				
				Date reportDay = format.parse(weekReports.get(i).dateKey + "T08:00:00");
				reportDate.clear();
				reportDate.setTime(reportDay);
				
				if (start.getTimeInMillis() <= reportDate.getTimeInMillis() && end.getTimeInMillis() >= reportDate.getTimeInMillis()) {
					return format2.format(reportDay);
				}
			}
		} catch (Exception e) {}
		
		return null;
	}
		
	/**
	 * Always sends a new entry: serverId 0, no original record, action add and mode week, with
	 * selectedType as the id and the UTC strings from submit as start and end.
	 */
	public void saveTimeOff(String s, String e) {
		Activity2 act = new Activity2();
		act.serverId = 0;
		act.id = selectedType;
		act.name = activityName;
		act.extraInfo = s;
		act.extraNotes = e;
		new TimeOffSaveTask(this, "add", "week", notesText.getText().toString(), null, act).execute();		
	}
}
