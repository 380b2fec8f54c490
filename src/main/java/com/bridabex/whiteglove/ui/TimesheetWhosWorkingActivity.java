/*
 * Hosts TimeSheetsFragment in a MainActivity subclass. The fragment is created with true and the
 * "fcId" intent extra and replaces the container view. Legacy dialog id 21 is forwarded to the
 * fragment's date picker, and Up finishes the activity.
 */
package com.bridabex.whiteglove.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;

import com.bridabex.whiteglove.R;

public class TimesheetWhosWorkingActivity extends MainActivity {

	public TimeSheetsFragment whosWorkingFragment = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timesheet_whosworking);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
	    FragmentManager fragmentManager = getSupportFragmentManager();
	    // A missing "fcId" extra is passed on as -1.
	    whosWorkingFragment = TimeSheetsFragment
	            .newInstance(true, getIntent().getIntExtra("fcId", -1));
	    fragmentManager.beginTransaction()
	            .replace(R.id.container, whosWorkingFragment)
	            .commit();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {

		// dialog id 21 opens the date picker
		if (id == 21) {
			whosWorkingFragment.showDatePicker();
		}

		// The method returns null for every id, so the framework never manages a dialog here; the
		// fragment shows its own date picker instead.
		return null;
	}
		
	// This method takes care of any menu buttons which have been clicked
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;				
		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
