/*
 * Reviews and submits a timesheet for a date range passed in as the "start" and "end" intent
 * extras. Download parses both dates and runs ReportPdfTask for that range. Signing opens
 * TimeTrackManualSignatureViewActivity with the path of a temporary signature file. When that
 * screen returns RESULT_OK for request 0, the dates are parsed again and SubmitTimesheetTask runs
 * with the signature path and the typed notes. onCreate must run first, because it sets the dates,
 * the file and the notes field that every handler reads.
 */
package com.bridabex.whiteglove.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.bridabex.whiteglove.ImageUtils;
import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.WhiteGloveApp;
import app.common.ui.util.ActivityHelper;
import com.bridabex.whiteglove.bl.tasks.ReportPdfTask;
import com.bridabex.whiteglove.bl.tasks.SubmitTimesheetTask;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeSheetSubmitActivity extends BaseActivity {

	String startDate, endDate;
	EditText notesText;
	File signatureFile;
	/**
	 * Set to true in onDestroy; it is public so code outside this activity can read it.
	 */
	public Boolean destroyed = false;
	
	public void btnCancel_onClick(View v) {	
		ActivityHelper.finishWithResult(this, RESULT_CANCELED);
	}
	
	public void btnDownload_onClick(View v) {
		try {

			// Stops before any parsing or task creation when external storage is not writable, and
			// tells the user why.
			if (ImageUtils.isExternalStorageWritable(this) == false) {
				Toast.makeText(this, "You need to have a primary external " +
						"storage to download a report", Toast.LENGTH_LONG).show();
				return;
			}
			
            // The pattern ends with a comma, so the "start" and "end" extras must carry that
            // trailing comma too; any mismatch throws ParseException, which the catch below turns
            // into a toast.
            SimpleDateFormat formatter = new SimpleDateFormat("EEE, MMM dd, yyyy,", Locale.US);
            Date start = formatter.parse(startDate);
            Date end = formatter.parse(endDate);
            
            Calendar cal1 = Calendar.getInstance();
            Calendar cal2 = Calendar.getInstance();

            cal1.clear();
            cal2.clear();

            // Calendar.MONTH is zero-based, so 1 is added when the month is passed to the task;
            // January gives 0 + 1 = 1.
            cal1.setTime(start);
            cal2.setTime(end);

            (new ReportPdfTask(this, cal1.get(Calendar.YEAR), cal1.get(Calendar.MONTH) + 1, cal1.get(Calendar.DAY_OF_MONTH),
            		cal2.get(Calendar.YEAR), cal2.get(Calendar.MONTH) + 1, cal2.get(Calendar.DAY_OF_MONTH))).execute();
        } catch (Exception e) {
        	// Any failure, including a parse error or a null date string, only shows a toast with
        	// the exception message; no task is started.
        	Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
	}
	
	public void btnOpenSignForm_onClick(View v) {
		Intent intent;
		intent = new Intent(this, TimeSheetManualSignatureViewActivity.class);
		// The path points to the fixed file created in onCreate, so every signing attempt reuses
		// the same file.
		intent.putExtra("path", signatureFile.getAbsolutePath());					
		// Request code 0 is the value onActivityResult checks before it submits.
		startActivityForResult(intent, 0);
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

		try {
			// Only a successful return from the sign form triggers submission; a cancelled return
			// or any other request code does nothing.
			if (resultCode == RESULT_OK && requestCode == 0) {
				
	            SimpleDateFormat formatter = new SimpleDateFormat("EEE, MMM dd, yyyy,", Locale.US);
	            Date start = formatter.parse(startDate);
	            Date end = formatter.parse(endDate);
	            
	            Calendar cal1 = Calendar.getInstance();
	            Calendar cal2 = Calendar.getInstance();
	
	            cal1.clear();
	            cal2.clear();
	
	            cal1.setTime(start);
	            cal2.setTime(end);
				
				(new SubmitTimesheetTask(this, cal1.get(Calendar.YEAR), cal1.get(Calendar.MONTH) + 1, cal1.get(Calendar.DAY_OF_MONTH),
	            		cal2.get(Calendar.YEAR), cal2.get(Calendar.MONTH) + 1, cal2.get(Calendar.DAY_OF_MONTH), 
	            		signatureFile.getAbsolutePath(),
	            		notesText.getText().toString())).execute();
			} 
		} catch (Exception e) {
			Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timesheet_submit);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		// The file sits in app-private storage under a fixed name, and its path is shared by the
		// sign form and the submit task.
		signatureFile = new File(getFilesDir(), "wg_tmp_sig_timehseet_submit.png");

		WhiteGloveApp app = ((WhiteGloveApp) getApplicationContext());
		WhiteGlovePreferences.getInstance(getApplicationContext());							        			
		notesText = (EditText) findViewById(R.id.notesText);
		
		// getExtras() returning null would throw here, so the launching intent must supply both
		// "start" and "end".
		startDate = getIntent().getExtras().getString("start");
		endDate = getIntent().getExtras().getString("end");
        
        String html1 = "Please review your timesheet for the week of <b>" +
        		startDate + "</b> through <b>" + endDate + "</b> by tapping the 'Download Report' " + 
        				"button. Once you have reviewed it, scroll down to the Submit section to enter some notes, sign and sumbit the report.";

		TextView view = (TextView) findViewById(R.id.view_timesheet_review_intro);
		// Html.fromHtml renders the <b> tags, so both dates appear in bold.
		view.setText(Html.fromHtml(html1));
	}
	
	@Override
	protected void onDestroy() {
		destroyed = true;
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The Up button acts like Cancel and finishes with RESULT_CANCELED.
		if (id == android.R.id.home) {
			btnCancel_onClick(null);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	public void showAppInfo(View v) {
		ActivityHelper.showAppInfo(this);
	}
}
