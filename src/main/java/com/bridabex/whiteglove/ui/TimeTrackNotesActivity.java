/*
 * Start-of-workday form for a store number, starting mileage and notes. onCreate decides whether
 * to show the store field. It looks up the current activity's storeRequired value among the app's
 * nearby activities and falls back to AvailableActivityStore when that list is empty. When
 * required, Done insists on a non-empty sanitized store number; otherwise it clears the store. It
 * then validates mileage, saves everything to WhiteGlovePreferences and finishes with RESULT_OK.
 */
package com.bridabex.whiteglove.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.WhiteGloveApp;
import app.common.ui.util.ActivityHelper;
import com.bridabex.whiteglove.database.AvailableActivityStore;
import com.bridabex.whiteglove.logic.Activity2;
import com.bridabex.whiteglove.logic.Store2;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;

import java.util.List;

public class TimeTrackNotesActivity extends BaseActivity {

	WhiteGlovePreferences session;
	EditText storeText, mileageText;
	TextView storeTextView;

	public void btnDone_onClick(View v) {
		String store = storeText.getText().toString();
		
		Activity2 a = new Activity2();
		// This check uses Activity2's own lookup, separate from the one in onCreate; only the
		// value 1 counts as required.
		if (a.getStoreRequiredByName(this, session.getTimeTrackActivity()) == 1) {  
			store = new Store2().sanitizeStoreNumber(store);
			if (store.trim().equals("")) {
				storeText.requestFocus();
				// The error message names the current activity so the user knows which one needs a
				// restaurant number.
				storeText.setError("Please enter a valid Restaurant # for " + session.getTimeTrackActivity());
				return;
			}
		} 
		
		// Any value other than 1 clears the store, so text in a hidden or unused field is never
		// saved.
		if (a.getStoreRequiredByName(this, session.getTimeTrackActivity())!= 1) { 
			store = "";
		}

		String mStartS = ActivityHelper.getText(mileageText);
		if (!mStartS.equals("")) {			
            Float mStart;
			try {
				mStart = Float.valueOf(mStartS);
				if (mStart < 0) {
					mileageText.setError("Please enter a positive decimal number");
					return;
				}
				session.setTimeTrackStartMileage(mStart);				
			} catch (NumberFormatException e) {
				mileageText.setError("Please enter a positive decimal number");
				return;
			}
			
		} else {
			// A blank mileage is stored as -1.0f; negatives and non-numbers return early with an
			// error and save nothing.
			session.setTimeTrackStartMileage(-1.0f);
		}

		session.setTimeTrackStoreNumber(store);
		session.setTimeTrackNotes(((EditText) findViewById(R.id.notesText)).getText().toString());

		// The result carries an empty intent; all data travels through WhiteGlovePreferences.
		setResult(RESULT_OK, new Intent());

		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_track_notes);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		storeText = (EditText) findViewById(R.id.storeText);
		storeTextView = (TextView) findViewById(R.id.storeTextView);
		mileageText = (EditText) findViewById(R.id.mileageText);
		
		session = WhiteGlovePreferences.getInstance(getApplicationContext());
		WhiteGloveApp app = ((WhiteGloveApp) getApplicationContext());		
		
		// fill in any details dictated by the incoming intent.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// The store number supplied by the caller, such as ResumeBreakClickListener, pre-fills
			// the field when it is not blank.
			String store = extras.getString("store");
			if (store != null && !store.trim().equals(""))
				storeText.setText(store);	
			Boolean resumeFromBreak = Boolean.valueOf(extras.getBoolean("resumeFromBreak", false));
			// Resuming from a break hides the field but still leaves the pre-filled text in it.
			// btnDone_onClick still reads that text, so the earlier store number is saved again.
			if (resumeFromBreak) {
				storeText.setVisibility(View.GONE);
				storeTextView.setVisibility(View.GONE);				
			}
		}
		int storeRequired = 0;
		Boolean fromSearch = Boolean.valueOf(false);

		String activity = session.getTimeTrackActivity();
		
		List<Activity2> nearbyActs = ((WhiteGloveApp) getApplicationContext())
				.getNearbyStores();
		// A labeled block lets a failure to load stored activities skip the matching loop through
		// break findStoreRequired.
		findStoreRequired: {
			// The database is consulted only when the app holds no nearby activities, either null
			// or empty.
			if (nearbyActs == null || nearbyActs.size() == 0) {
				try {
					AvailableActivityStore availableActivityStore = new AvailableActivityStore(this);
					availableActivityStore.open();
					nearbyActs = availableActivityStore.getAll();
				} catch (Exception e1) {
					// no stored activities could be loaded, so skip the lookup
					break findStoreRequired;
				}
			}
			for (Activity2 na : nearbyActs) {
				// The first activity whose name matches case-insensitively wins; with no match,
				// storeRequired stays 0.
				if (na.name.equalsIgnoreCase(activity)) {
					storeRequired = na.storeRequired;
					break;
				}
			}
		}
		
		// The store field is hidden unless the value is exactly 1, including when the lookup
		// failed or found no match.
		if (storeRequired != 1) {
			storeText.setVisibility(View.GONE);
			storeTextView.setVisibility(View.GONE);			
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.start_notes, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {			
		case android.R.id.home:
			finish();
            return true;
		case R.id.action_done:
			btnDone_onClick(null);
			return true;
			
		}

		return super.onOptionsItemSelected(item);
	}
	
	public void showAppInfo(View v) {
		ActivityHelper.showAppInfo(this);
	}
}
