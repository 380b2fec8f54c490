/*
 * Lets the user edit, add or delete one timesheet entry, taken from the Activity2 the app holds as
 * its current store, and sign for the change. onCreate copies that record's name, store code,
 * start and end strings, minute offset and mileage into fields. It shows them on buttons and text
 * fields and builds date and time pickers whose listeners write into startCalendar and
 * endCalendar. The sign button validates the input, warns about a time overlap with another entry
 * from the app's store list, then opens the signature screen with request code 0. When that screen
 * returns RESULT_OK, onActivityResult packs the edited values, with times written in UTC, into a
 * new Activity2 and runs SaveTimesheetEntryTask for the intent's "type" extra.
 */
package com.bridabex.whiteglove.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import app.common.ui.util.ActivityHelper;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.WhiteGloveApp;
import com.bridabex.whiteglove.logic.Activity2;
import com.bridabex.whiteglove.logic.Store2;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;
import com.bridabex.whiteglove.bl.tasks.AvailableActivitiesTask;
import com.bridabex.whiteglove.bl.tasks.SaveTimesheetEntryTask;
import com.bridabex.whiteglove.database.AvailableActivityStore;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class TimeSheetManualChangeActivity extends BaseActivity {

    File signatureFile;
    EditText storeField;
    EditText notesField;
    TextView storeLabel;

    EditText mileageStartField;
    EditText mileageEndField;

    Button activityButton;
    Button startTimeButton;
    Button endTimeButton;
    Button startDateButton;
    Button endDateButton;

    String activityName;
    /**
     * Mileage readings; onCreate loads them from the record's latitude and longitude, and the sign
     * button replaces them with parsed input or the markers -1.0 (empty) and -2.0 (zero).
     */
    Double mileageStart;
    Double mileageEnd;
    String storeNumber;
    String startTimeRaw;
    String endTimeRaw;

    SimpleDateFormat dateFormat;
    SimpleDateFormat timeFormat;

    int activityId;
    /**
     * Minutes added to the parsed start and end strings before display, read from the record's
     * sortOrder.
     */
    int utcOffsetMinutes;
    /**
     * Server id of the entry being changed; findOverlappingActivity skips entries with this id, so
     * an edited entry is never reported as overlapping itself.
     */
    long timeTrackId;
    public Boolean destroyed = false;
    String actionType;

    /**
     * The entry's start and end as the user sees them; the pickers change them, and the sign
     * button, the overlap check and onActivityResult read them.
     */
    Calendar startCalendar = Calendar.getInstance();
    Calendar endCalendar = Calendar.getInstance();

    Boolean startTimeClicked = false;
    Boolean endTimeClicked = false;

    Boolean startDateClicked = false;
    Boolean endDateClicked = false;

    /**
     * Reused for each entry the overlap check parses; after a match they still hold that entry's
     * shifted times for the overlap dialog.
     */
    Calendar overlapStartCalendar = Calendar.getInstance();
    Calendar overlapEndCalendar = Calendar.getInstance();

    TimePickerDialog startTimePicker;
    TimePickerDialog endTimePicker;

    DatePickerDialog startDatePicker;
    DatePickerDialog endDatePicker;

    WhiteGlovePreferences preferences;
    WhiteGloveApp app;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.timesheet_manual_change);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The signature screen writes its image to this path and the save task is given the same
        // absolute path to read it back.
        signatureFile = new File(getFilesDir(), "white_glove_tmp_sig_timehseet.png");
        
        preferences = WhiteGlovePreferences.getInstance(getApplicationContext());
        app = (WhiteGloveApp) getApplicationContext();

        // Checked first because every later step reads the current store; without one the screen
        // closes before touching any view.
        if (app.getCurrentStore() == null) {
            Toast.makeText(this, "Timetrack not assigned", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        activityName = app.getCurrentStore().name;
        storeNumber = app.getCurrentStore().extraCode;

        // The record's generic fields carry timesheet data here: extraInfo and extraNotes the
        // start and end strings, sortOrder the minute offset, latitude and longitude the two
        // mileage readings.
        startTimeRaw = app.getCurrentStore().extraInfo; //YYYY-MM-DDTHH:MM:SS
        endTimeRaw = app.getCurrentStore().extraNotes;
        utcOffsetMinutes = app.getCurrentStore().sortOrder;

        mileageStart = app.getCurrentStore().latitude;
        mileageEnd = app.getCurrentStore().longitude;

        // An empty end string falls back to the start, so an open entry shows a zero-length span
        // instead of failing to parse.
        if (endTimeRaw.equals("")) {
            endTimeRaw = startTimeRaw;
        }

        actionType = getIntent().getStringExtra("type");                
        activityId = app.getCurrentStore().id;
        timeTrackId = app.getCurrentStore().serverId;

        activityButton = (Button) findViewById(R.id.btnActivity);
        startTimeButton = (Button) findViewById(R.id.btnStartTime);
        endTimeButton = (Button) findViewById(R.id.btnEndTime);
        startDateButton = (Button) findViewById(R.id.btnStartDate);
        endDateButton = (Button) findViewById(R.id.btnEndDate);
        storeField = (EditText) findViewById(R.id.storeText);
        notesField = (EditText) findViewById(R.id.notesText);
        storeLabel = (TextView) findViewById(R.id.storeTextView);
        mileageStartField = (EditText) findViewById(R.id.mileageStartText);
        mileageEndField = (EditText) findViewById(R.id.mileageEndText);

        if (activityName != null && !activityName.trim().equals("")) {
            activityButton.setText(activityName);
        }

        // The store field is shown whenever the record already has a store code; without one it is
        // shown only if the activity with this name is marked storeRequired == 1.
        Boolean storeRequired = false;
        if (storeNumber == null || storeNumber.trim().equals("")) {
            
            String activityName = this.activityName;
            
            List<Activity2> activities = ((WhiteGloveApp)getApplicationContext()).getNearbyStores();

            // Nearby stores cached on the app are used first; if that list is null or empty the
            // locally stored activities are read, and any exception leaves an empty list so the
            // store field stays hidden.
            if (activities == null || activities.size() == 0) {                    
                try {
                    AvailableActivityStore activitiesDS = new AvailableActivityStore(this);
                    activitiesDS.open();

                    activities = activitiesDS.getAll();
                } catch (Exception ex) {
                    activities = new ArrayList<Activity2>();
                }                
            }

            // Names match ignoring case, and the first match decides.
            for (Activity2 activity : activities) {
                if (activity.name.equalsIgnoreCase(activityName)) {
                    storeRequired = (activity.storeRequired == 1);
                    break;
                }
            }
            if (!storeRequired) {
                storeField.setVisibility(View.GONE);
                storeLabel.setVisibility(View.GONE);
            } else {
                storeField.setVisibility(View.VISIBLE);
                storeLabel.setVisibility(View.VISIBLE);

                storeField.setText(storeNumber);
            }
        } else {            
            storeField.setVisibility(View.VISIBLE);
            storeLabel.setVisibility(View.VISIBLE);

            storeField.setText(storeNumber);
        }
        
        timeFormat = new SimpleDateFormat("hh:mm a", Locale.US);        
        timeFormat.setTimeZone(TimeZone.getDefault());

        dateFormat = new SimpleDateFormat("MMM dd", Locale.US);
        dateFormat.setTimeZone(TimeZone.getDefault());

        // Cleared before parsing; both strings are parsed before either calendar is set, so if
        // either fails both calendars keep the cleared 1970 epoch time and the buttons show that.
        startCalendar.clear();
        endCalendar.clear();

        // No zone is set on this formatter, so the strings are read in the device's default zone
        // and then shifted; for example 10:00:00 with an offset of -300 shows as 05:00 AM.
        SimpleDateFormat apiTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        Date startDate = null;
        Date endDate = null;
        try {
            startDate = apiTimeFormat.parse(startTimeRaw);
            endDate = apiTimeFormat.parse(endTimeRaw);

            startCalendar.setTime(startDate);
            startCalendar.add(Calendar.MINUTE, utcOffsetMinutes);
            startCalendar.setTimeZone(TimeZone.getDefault());

            endCalendar.setTime(endDate);
            endCalendar.add(Calendar.MINUTE, utcOffsetMinutes);
            endCalendar.setTimeZone(TimeZone.getDefault());

        } catch (ParseException e) {
            e.printStackTrace();
        }
        
        startDateButton.setText(dateFormat.format(startCalendar.getTime()));
        endDateButton.setText(dateFormat.format(endCalendar.getTime()));

        startTimeButton.setText(timeFormat.format(startCalendar.getTime()));
        endTimeButton.setText(timeFormat.format(endCalendar.getTime()));
        
        // The pickers are built once from the loaded values, and every later opening reuses these
        // same dialogs.
        startDatePicker = new DatePickerDialog(this, startDateListener, startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DATE));
        endDatePicker = new DatePickerDialog(this, endDateListener, endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH), endCalendar.get(Calendar.DATE));

        // false asks for a 12-hour clock, matching the hh:mm a button text.
        startTimePicker = new TimePickerDialog(this, startTimeListener, startCalendar.get(Calendar.HOUR_OF_DAY), startCalendar.get(Calendar.MINUTE), false);
        endTimePicker = new TimePickerDialog(this, endTimeListener, endCalendar.get(Calendar.HOUR_OF_DAY), endCalendar.get(Calendar.MINUTE), false);

        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("EEE MMM dd, hh:mm a", Locale.US);
        SimpleDateFormat dateFormatEEEMMMdd = new SimpleDateFormat("EEE MMM dd", Locale.US);

        // The intro depends on the type extra: edit and delete describe the loaded span, add names
        // only the start day, delete also hides the add/edit inputs, and any other or missing type
        // leaves only the trailing instructions.
        String introText = "";
        if (actionType != null && actionType.equals("edit")) {
            // A null or empty storeNumber is left out of the text.
            introText = "Edit the information below for Activity " + activityName + ((storeNumber == null || storeNumber.equals("")) ? "" : " " + storeNumber) + " from " + dateTimeFormat.format(startCalendar.getTime()) + ", to " + dateTimeFormat.format(endCalendar.getTime()) + ",";
        } else if (actionType != null && actionType.equals("add")) {
        	introText = "Fill in the information below to add a new Activity on " + dateFormatEEEMMMdd.format(startCalendar.getTime()) + ", ";
        } else if (actionType != null && actionType.equals("delete")) {
            introText = "Make sure you want to delete Activity " + activityName + ((storeNumber == null || storeNumber.equals("")) ? "" : " " + storeNumber) + " from " + dateTimeFormat.format(startCalendar.getTime()) + ", to " + dateTimeFormat.format(endCalendar.getTime()) + ",";

            findViewById(R.id.viewAddEdit).setVisibility(View.GONE);
        }

        ((TextView)findViewById(R.id.view_timesheet_change_intro)).setText(Html.fromHtml(introText + " then scroll down and tap <b>Sign</b> and use your finger after switching your phone's orientation to landscape to sign for this manual change. Make sure you have a valid Internet connection as this feature requires connectivity."));

        
        // Double.equals treats NaN as equal to NaN, unlike ==, so a NaN reading shows as an empty
        // field; other values show as Double text such as 12.0.
        if (mileageStart.equals(Double.NaN)) {
        	mileageStartField.setText("");
        } else {
        	mileageStartField.setText(mileageStart + "");        	
        }
        
        if (mileageEnd.equals(Double.NaN)) {
        	mileageEndField.setText("");
        } else {
        	mileageEndField.setText(mileageEnd + "");        	
        }
        
    }

    /** Create a timePickerDialog listener for the time button**/
    private TimePickerDialog.OnTimeSetListener startTimeListener =
        new TimePickerDialog.OnTimeSetListener() {
        // Sets only hour and minute, so a date picked separately is kept; the button is redrawn
        // from the calendar.
        @Override
        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minuteOfHour) {

            startTimeClicked = true;

            startCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            startCalendar.set(Calendar.MINUTE, minuteOfHour);

            startTimeButton.setText(timeFormat.format(startCalendar.getTime()));
        }
    };

    private TimePickerDialog.OnTimeSetListener endTimeListener =
        new TimePickerDialog.OnTimeSetListener() {
        // Same as the start listener but for endCalendar; nothing here keeps the end after the
        // start, which the sign button checks instead.
        @Override
        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minuteOfHour) {

            endTimeClicked = true;

            endCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            endCalendar.set(Calendar.MINUTE, minuteOfHour);

            endTimeButton.setText(timeFormat.format(endCalendar.getTime()));
        }
    };

    private DatePickerDialog.OnDateSetListener startDateListener =
            new DatePickerDialog.OnDateSetListener() {
        // Sets year, month and day only, keeping the chosen time; the month arrives zero-based, as
        // Calendar expects.
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {

            startDateClicked = true;

            startCalendar.set(Calendar.YEAR, year);
            startCalendar.set(Calendar.MONTH, month);
            startCalendar.set(Calendar.DAY_OF_MONTH, day);

            startDateButton.setText(dateFormat.format(startCalendar.getTime()));
        }
    };

    private DatePickerDialog.OnDateSetListener endDateListener =
            new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {

            endDateClicked = true;

            endCalendar.set(Calendar.YEAR, year);
            endCalendar.set(Calendar.MONTH, month);
            endCalendar.set(Calendar.DAY_OF_MONTH, day);

            endDateButton.setText(dateFormat.format(endCalendar.getTime()));
        }
    };

    /**
     * Maps the ids passed to showDialog by the four button handlers (0 start time, 1 end time, 2
     * start date, 3 end date) to the pickers built in onCreate, shows them directly and returns
     * null rather than handing a dialog to the framework.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case 0:
            startTimePicker.show();
            break;
        case 1:
            endTimePicker.show();
            break;
        case 2:
            startDatePicker.show();
            break;
        case 3:
            endDatePicker.show();
            break;
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        // Marked true before the superclass teardown runs.
        destroyed = true;
        super.onDestroy();
    }

    /**
     * Request code 0 is the one onActivityResult acts on; the path extra tells the signature
     * screen where to save.
     */
    void openSignatureView() {
        Intent signatureIntent = new Intent(this, TimeSheetManualSignatureViewActivity.class);

        signatureIntent.putExtra("path", signatureFile.getAbsolutePath());
        
        startActivityForResult(signatureIntent, 0);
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

    public void finishWithOk() {
        ActivityHelper.finishWithResult(this, RESULT_OK);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {        

        // Only a successful return from the signature screen saves; a cancel or any other request
        // code does nothing.
        if (resultCode == RESULT_OK && requestCode == 0) {
            
            // A fresh record carries the edited values, keeping the server id of the entry being
            // changed.
            Activity2 store = new Activity2();
            store.serverId = app.getCurrentStore().serverId;
            store.id = this.activityId;
            store.name = this.activityName;
            store.extraCode = storeNumber;
            store.latitude = mileageStart;
            store.longitude = mileageEnd;

            // The calendars hold instants and this formatter writes them in UTC; on a device at
            // UTC-5, a start shown as 05:00 PM is written as T22:00:00.
            SimpleDateFormat apiTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            apiTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            startCalendar.setTimeZone(TimeZone.getDefault());
            endCalendar.setTimeZone(TimeZone.getDefault());

            String startCalendarUtc = apiTimeFormat.format(startCalendar.getTime());
            String endCalendarUtc = apiTimeFormat.format(endCalendar.getTime());

            store.extraInfo = startCalendarUtc;
            store.extraNotes = endCalendarUtc;

            // edit sends the current record and the new one, add only the new one, delete only the
            // current one; any other type saves nothing.
            if ("edit".equals(actionType)) {

                SaveTimesheetEntryTask saveEntry = new SaveTimesheetEntryTask(this, actionType, signatureFile.getAbsolutePath(), notesField.getText().toString(), app.getCurrentStore(), store);
                saveEntry.execute();

            } else if ("add".equals(actionType)) {

                SaveTimesheetEntryTask saveEntry = new SaveTimesheetEntryTask(this, actionType, signatureFile.getAbsolutePath(), notesField.getText().toString(), null, store);
                saveEntry.execute();

            } else if ("delete".equals(actionType)) {

                SaveTimesheetEntryTask saveEntry = new SaveTimesheetEntryTask(this, actionType, signatureFile.getAbsolutePath(), notesField.getText().toString(), app.getCurrentStore(), null);
                saveEntry.execute();

            }
        }
        
    }

    /**
     * Each handler resets its clicked flag and opens its picker through onCreateDialog by id.
     */
    public void btnEndTime_onClick(View v) {
        endTimeClicked = false;
        showDialog(1);
    }

    public void btnStartTime_onClick(View v) {
        startTimeClicked = false;
        showDialog(0);
    }

    public void btnStartDate_onClick(View v) {
        startDateClicked = false;
        showDialog(2);
    }

    public void btnEndDate_onClick(View v) {
        endDateClicked = false;
        showDialog(3);        
    }

    public void btnCancel_onClick(View v) {
    	ActivityHelper.finishWithResult(this, RESULT_CANCELED);
    }

    public void btnActivity_onClick(View v) {
        chooseActivity();
    }

    /**
     * The cached list is refetched when it is empty or the stored refresh key differs from today's
     * key, built as month/day/year with Calendar.MONTH zero-based; otherwise the chooser opens
     * straight away.
     */
    void chooseActivity() {
        List<Activity2> activities = app.getNearbyStores();

        Calendar calendar = Calendar.getInstance();

        if (activities == null || activities.size() == 0 || !preferences.getTimeTrackActivitiesSelectionLastRefresh().equalsIgnoreCase(calendar.get(Calendar.MONTH) + "/" + calendar.get(Calendar.DAY_OF_MONTH) + "/" + calendar.get(Calendar.YEAR))) {

            AvailableActivitiesTask task = new AvailableActivitiesTask(this, true);

            task.execute();
        } else {
            showActivityChooser(activities);
        }
    }

    /**
     * Caches the list on the app and stamps today's refresh key, so chooseActivity reuses the list
     * for the rest of the day.
     */
    public void showActivityChooser(List<Activity2> activities) {

        app.setNearbyStores(activities);

        Calendar calendar = Calendar.getInstance();
        preferences.setTimeTrackActivitiesSelectionLastRefresh(calendar.get(Calendar.MONTH) + "/" + calendar.get(Calendar.DAY_OF_MONTH) + "/" + calendar.get(Calendar.YEAR));

        List<Activity2> activitiesNotDriver = new ArrayList<Activity2>();
        
        // Two slots are reserved for Lunch and Break, which always fill the last two items.
        int activityCount = 0 + 2; //For lunch and break
        
        for (int i = 0; i < activities.size(); i++) {
            // Only entries with isTimeOff == 0 whose roles contain the session role are offered;
            // for example three such entries give five items: indices 0 to 2 the names, 3 Lunch
            // and 4 Break.
            if (activities.get(i).isTimeOff == 0 && activities.get(i).roles.contains(preferences.getSessionRole())) {
                activitiesNotDriver.add(activities.get(i));
                activityCount++;
            }
        }
        
        final String[] items = new String[activityCount];
        
        for (int i = 0; i < activitiesNotDriver.size(); i++) {
            items[i] = activitiesNotDriver.get(i).name;
        }
                
        items[items.length - 2] = "Lunch";
        items[items.length - 1] = "Break";
        
        ArrayAdapter<String> adapter =
            new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, items);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        // Refresh starts the fetch task again without checking the refresh key.
        dialogBuilder.setTitle("Select Activity")
        .setPositiveButton("Refresh", new DialogInterface.OnClickListener() {

                              @Override
                              public void onClick(DialogInterface dialog, int which) {
                                  AvailableActivitiesTask task = new AvailableActivitiesTask(TimeSheetManualChangeActivity.this, true);
                                  task.execute();
                              }
                })
        .setAdapter(adapter, new DialogInterface.OnClickListener() {
                // A choice sets the name, looks up its id and store flag by name, and shows or
                // hides the store field; the store text itself is left as typed.
                public void onClick(DialogInterface dialog, int item) {
                    activityName = items[item];
                    activityButton.setText(activityName);

                    boolean storeRequired = false;
                    Activity2 activity2 = new Activity2();
                    activityId = activity2.getIdByName(TimeSheetManualChangeActivity.this, activityName);
                    int storeReq = activity2.getStoreRequiredByName(TimeSheetManualChangeActivity.this, activityName);

                    if (storeReq == 1 ) {
                        storeRequired = true;
                    }

                    if (!storeRequired) {
                        storeField.setVisibility(View.GONE);
                        storeLabel.setVisibility(View.GONE);
                    } else {
                        storeField.setVisibility(View.VISIBLE);
                        storeLabel.setVisibility(View.VISIBLE);
                    }

                }
            
        });

        dialogBuilder.show();
    }

    /**
     * Activity, store, time and mileage checks apply only to non-null types other than delete;
     * notes are required for every type, and only edit and add are checked for overlap before
     * signing.
     */
    public void btnOpenSignForm_onClick(View v) {

        if (actionType != null && !actionType.equals("delete")) {

            // An id of -1 blocks signing unless the name is Lunch or Break, which the chooser adds
            // as fixed items.
            if (activityId == -1 && !("lunch".equalsIgnoreCase(activityName) || "break".equalsIgnoreCase(activityName))) {

                activityButton.requestFocus();
                Toast.makeText(this, "Please select an Activity", Toast.LENGTH_LONG).show();
                return;
            }

            storeNumber = storeField.getText().toString();
            Activity2 activity2 = new Activity2();

            // When a store is required the typed value is sanitized and an empty result stops
            // here; otherwise the store number is cleared further down.
            if (activity2.getStoreRequiredByName(this, activityName) == 1 ) {
                Store2 store = new Store2();
                storeNumber = store.sanitizeStoreNumber(storeNumber);
                if (storeNumber.trim().equals("")) {
                    storeField.requestFocus();
                    storeField.setError("Please enter a valid Restaurant # for " + activityName);
                    return;
                }
            }

            // Only a start strictly after the end is rejected, so equal times pass.
            if (startCalendar.after(endCalendar)) {

                startTimeButton.requestFocus();

                Toast.makeText(this, "Start time cannot be after end time", Toast.LENGTH_LONG).show();

                return;
            }

            if (activity2.getStoreRequiredByName(this, activityName) != 1) {
                storeNumber = "";
            }

            // Mileage text maps to a number: empty becomes -1.0, 0 becomes -2.0, and a negative or
            // unparsable value shows an error and stops; for example 12.5 stays 12.5.
            String mileageStartStr = ActivityHelper.getText(mileageStartField);

            if (!mileageStartStr.equals("")) {
            	try {
                	mileageStart = Double.valueOf(mileageStartStr);
                	
                	if (mileageStart < 0) {
                		mileageStartField.setError("Please enter a positive decimal number");
                        return;
                	}
                	
                	if (mileageStart == 0) {
                		mileageStart = -2.0;
                	}
                	
                } catch (NumberFormatException nfe) {
                	mileageStartField.setError("Please enter a positive decimal number");
                	return;
                }
            } else {
            	mileageStart = -1.0;
            }
            
            // The end reading follows the same rules as the start.
            String mileageEndStr = ActivityHelper.getText(mileageEndField);
            
            if (!mileageEndStr.equals("")) {
            	try {
                	mileageEnd = Double.valueOf(mileageEndStr);
                	
                	if (mileageEnd < 0) {
                		mileageEndField.setError("Please enter a positive decimal number");
                        return;
                	}
                	
                	if (mileageEnd == 0) {
                		mileageEnd = -2.0;
                	}
                	
                } catch (NumberFormatException nfe) {
                	mileageEndField.setError("Please enter a valid decimal number");
                	return;
                }
            } else {
            	mileageEnd = -1.0;
            }
        }

        if (ActivityHelper.isTextEqual(notesField, "")) {
            notesField.requestFocus();
            notesField.setError("Please enter notes for this manual change");
            return;
        }

        // Delete, and a missing type, skip the overlap check and go straight to signing.
        if (actionType == null || actionType.equals("delete")) {
            openSignatureView();
            return;
        }

        //Now is there an overlap?
        Activity2 activity = findOverlappingActivity();

        // On an overlap the user can still continue to signing; Cancel just closes the dialog.
        if (activity == null) {
            openSignatureView();
            return;
        } else {

            // Times are shown in 24-hour form, from the calendars the overlap check left set.
            SimpleDateFormat dateTime = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.US);

            AlertDialog.Builder overlapDialog = new AlertDialog.Builder(this);
            overlapDialog.setTitle("Overlap");
            overlapDialog.setMessage("Your new time overlaps with " + activity.name + " from " + dateTime.format(overlapStartCalendar.getTime()) + " to " + dateTime.format(overlapEndCalendar.getTime()) + ". Would you like to Continue?");

            overlapDialog.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    openSignatureView();
                }
            });

            overlapDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    return;
                }
            });

            overlapDialog.show();
        }        
    }

    /**
     * Walks the app's store list, parses each entry's start and end as onCreate does, shifted by
     * that entry's own sortOrder, and returns the first entry with a different server id whose
     * span overlaps the edited one; entries that fail to parse are skipped.
     */
    Activity2 findOverlappingActivity() {

        List<Activity2> activities = app.getStores();
        if (activities == null) {
            return null;
        }

        Date startDate = null;
        Date endDate = null;

        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

        for (Activity2 activity : activities) {

            try {
                startDate = fmt.parse(activity.extraInfo);
                endDate = fmt.parse(activity.extraNotes);

                overlapStartCalendar.clear();
                overlapStartCalendar.setTime(startDate);
                overlapStartCalendar.add(Calendar.MINUTE, activity.sortOrder);

                overlapEndCalendar.clear();
                overlapEndCalendar.setTime(endDate);
                overlapEndCalendar.add(Calendar.MINUTE, activity.sortOrder);

            } catch (ParseException ex) {
                ex.printStackTrace();
                continue;
            }

            // The strict comparisons mean spans that only touch do not overlap: with an entry
            // ending at 10:00 and a new start of 10:00, start < end is false.
            if (timeTrackId != activity.serverId &&
                startCalendar.getTimeInMillis() < overlapEndCalendar.getTimeInMillis() &&
                endCalendar.getTimeInMillis() > overlapStartCalendar.getTimeInMillis()) {

                return activity;

            }
        }

        return null;
    }

    public void showAppInfo(View view) {
    	ActivityHelper.showAppInfo(this);
    }
}
