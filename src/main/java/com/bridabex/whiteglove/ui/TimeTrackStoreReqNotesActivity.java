/*
 * Asks for an explanation of a detected distance from the restaurant and records it in
 * WhiteGlovePreferences. Done requires non-empty notes and builds a bracketed reason with the
 * current time and the distance. Before clock-in, it marks the store as distance-OK and puts the
 * reason in front of the start notes. Otherwise it records the store as the continue store and
 * appends the notes to the continue-distance text, which TimeTrackEndNotesActivity later adds to
 * the end notes. Unless the screen was opened from a report, Back behaves like Done.
 */
package com.bridabex.whiteglove.ui;

import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.WhiteGloveApp;
import app.common.ui.util.ActivityHelper;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimeTrackStoreReqNotesActivity extends BaseActivity {

	WhiteGlovePreferences session;
	/**
	 * The "0.0" default is kept only when the intent has no extras at all.
	 */
	String distance = "0.0";
	TextView distanceView;
	Boolean beforeClockIn = false, fromReport = false;
	
	public void btnDone_onClick(View v) {
		EditText notesText = (EditText) findViewById(R.id.reqStoreNotesText); 
		String notes = notesText.getText().toString();		
		if (notes.trim().equals("")) {
			notesText.requestFocus();
			notesText.setError("Please enter an explanation");
			return;
		}
		Calendar calendar = Calendar.getInstance();
		// HH gives a 24-hour clock, so the timestamp has no AM or PM marker.
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy 'at' HH:mm", Locale.US);

		// The reason is written as one bracketed string with the time, the distance and the user's
		// text, so it reads as a single block inside the notes.
		String reasonEntered = "[On " + sdf.format(calendar.getTime()) 
						+ ", detected " + distance + " miles away from restaurant. Reason entered by user: "
						+ notes + "]";
		
		if (beforeClockIn) {
			session.setStoreDistanceOk(session.getTimeTrackStoreNumber());
			session.setTimeTrackNotes(reasonEntered + " " + session.getTimeTrackNotes());
		} else {
			session.setStoreDistanceContinue(session.getTimeTrackStoreNumber());
			// This appends the raw notes and a closing bracket to whatever continue-distance text
			// is already stored, rather than using reasonEntered.
			session.setStoreDistanceContinueDist(session.getStoreDistanceContinueDist() + notes + "]");
		}

		ActivityHelper.finishWithResult(this, RESULT_OK);
	}
	
	@Override
	public void onBackPressed() {
		// Outside the report flow, Back submits instead of leaving. With empty notes, Done sets an
		// error and returns, so the screen stays open until an explanation is entered.
		if (!fromReport) 
			btnDone_onClick(null);
		else
			super.onBackPressed();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_track_store_req_notes);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		// Unlike the other time-track screens, no Up button is enabled here, so the menu's Done
		// item and Back are the only ways out.
		actionBar.setDisplayShowTitleEnabled(true);
		
		distanceView = ((TextView) findViewById(R.id.reqStoreDistText));
		
		session = WhiteGlovePreferences.getInstance(getApplicationContext());

		// fill in any details dictated by the incoming intent.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			distance = extras.getString("distance");
			fromReport = extras.getBoolean("fromReport");
			beforeClockIn = extras.getBoolean("beforeClockIn");			
		}
		
        String html1 = "Please provide an explanation below for the detected distance from the restaurant.";
		distanceView.setText(Html.fromHtml(html1));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.req_notes, menu);
		return true;
	}	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {			
		case R.id.action_done:
			btnDone_onClick(null);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onResume() {
		// Location tracking is switched back on each time the screen resumes.
		super.onResume();
		((WhiteGloveApp) getApplicationContext()).setLocationEnabled(Boolean.valueOf(true)); 
	}
	
	public void showAppInfo(View v) {
		ActivityHelper.showAppInfo(this);
	}
}
