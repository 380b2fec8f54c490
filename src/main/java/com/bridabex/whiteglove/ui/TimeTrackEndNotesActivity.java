/*
 * Collects end-of-workday notes and mileage and stores them in WhiteGlovePreferences, together
 * with the "criteriaJson" and "missingEvalSig" strings from the launching intent. Done can be
 * triggered by a button or by the menu item, and ends with RESULT_OK only after the mileage passes
 * validation. Up finishes without saving anything.
 */
package com.bridabex.whiteglove.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;

import com.bridabex.whiteglove.R;
import app.common.ui.util.ActivityHelper;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;
import com.bridabex.whiteglove.logic.WorkdayManager;

public class TimeTrackEndNotesActivity extends BaseActivity {

	WhiteGlovePreferences session;
	EditText mileageText;
	String criteriaJson, missingEvalSig;
	
	public void btnDone_onClick(View v) {

		String endN = ((EditText) findViewById(R.id.endNotesText)).getText().toString();
		
		String mStartS = ActivityHelper.getText(mileageText);
		// A blank field stores -1.0f, which cannot collide with a typed value because negatives
		// are rejected. For example, "12.5" stores 12.5f, while "-3" or "abc" sets an error and
		// returns before anything is saved.
		if (!mStartS.equals("")) {			
            Float mStart;
			try {
				mStart = Float.valueOf(mStartS);
				if (mStart < 0) {
					mileageText.setError("Please enter a positive decimal number");
					return;
				}
				session.setTimeTrackEndMileage(mStart);				
			} catch (NumberFormatException e) {
				mileageText.setError("Please enter a positive decimal number");
				return;
			}			
		} else {
			session.setTimeTrackEndMileage(-1.0f);
		}
		
		// When the current store matches the store recorded by TimeTrackStoreReqNotesActivity as a
		// continue store, the distance explanation saved there is put in front of the end notes.
		if (!session.getTimeTrackStoreNumber().equals("")) {
			if (session.getTimeTrackStoreNumber().equals(session.getStoreDistanceContinue())) {
				endN = session.getStoreDistanceContinueDist() + endN;							
			}
		}		

		session.setTimeTrackEndNotes(endN);
		// A missing extra is stored as an empty string, so a value left from an earlier workday is
		// overwritten rather than kept.
		if (criteriaJson != null) {
			session.setTimeTrackSpecialCriteria(criteriaJson);
		} else {
			session.setTimeTrackSpecialCriteria("");
		}
		if (missingEvalSig != null) {
			session.setTimeTrackMissingSig(missingEvalSig);
		} else {
			session.setTimeTrackMissingSig("");
		}
		ActivityHelper.finishWithResult(this, RESULT_OK);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_track_end_notes);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		WorkdayManager manager = new WorkdayManager(this);
		// Passing empty strings to buildWorkdayLabel gives the plain label used in the title.
		actionBar.setTitle("End " + manager.buildWorkdayLabel("", ""));
		
		mileageText = ((EditText) findViewById(R.id.mileageEndText));
		session = WhiteGlovePreferences.getInstance(getApplicationContext());
		
		criteriaJson = getIntent().getStringExtra("criteriaJson");
		missingEvalSig = getIntent().getStringExtra("missingEvalSig");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.end_notes, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {			
		case android.R.id.home:
			// finish() leaves the default canceled result, so the caller can tell that nothing was
			// saved.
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
