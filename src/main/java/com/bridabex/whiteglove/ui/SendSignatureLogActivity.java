/*
 * Lets the user pick a month and returns it to the caller. The month button resets monthSelected
 * and opens a prebuilt DatePickerDialog through showDialog(0). Picks go to a
 * SignatureLogDateSetListener given this activity. Send returns the month and year read from
 * calendar with RESULT_OK, and the header names the field-consultant email from preferences.
 */
package com.bridabex.whiteglove.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.common.ui.util.ActivityHelper;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class SendSignatureLogActivity extends BaseActivity
{
	SimpleDateFormat monthFormat;
	Button monthButton;
	DatePickerDialog datePicker;
	Calendar calendar;
    /**
     * Reset to false each time the picker is opened.
     */
    Boolean monthSelected = false;

    /**
     * Built with this activity, so the listener can reach calendar and the month button.
     */
    private android.app.DatePickerDialog.OnDateSetListener dateSetListener = new SignatureLogDateSetListener(this);

    public void btnSelectSigLogMonth_onClick(View view)
    {
        monthSelected = false;
    	showDialog(0);
    }
    
    public void btnSendSigLogCancel_onClick(View view)
    {
    	ActivityHelper.finishWithResult(this, 0);
    }

    public void btnSendSigLog_onClick(View view)
    {
    	Intent resultIntent = new Intent();
    	// Calendar.MONTH (2) counts from zero, so +1 gives 1 to 12; March is read as 2 and sent as
    	// 3. Field 1 is YEAR.
    	resultIntent.putExtra("month", calendar.get(2) + 1);
    	resultIntent.putExtra("year", calendar.get(1));
    	setResult(RESULT_OK, resultIntent);
    	finish();
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.send_signature_log);
        getSupportActionBar().hide();
    	monthButton = (Button)findViewById(R.id.btnSelectSigLogMonth);
    	Button sendButton = (Button)findViewById(R.id.btnSendSigLog);
    	Button cancelButton = (Button)findViewById(R.id.btnSendSigLogCancel);
    	calendar = Calendar.getInstance();
    	// Fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH, so the picker opens on the date
    	// calendar held at creation.
    	datePicker = new DatePickerDialog(this, dateSetListener, calendar.get(1), calendar.get(2), calendar.get(5));
        // US locale gives an English three-letter month, a dash and a four-digit year on the
        // button.
        monthFormat = new SimpleDateFormat("MMM-yyyy", Locale.US);
    	monthButton.setText(monthFormat.format(calendar.getTime()));
    	WhiteGlovePreferences prefs = WhiteGlovePreferences.getInstance(getApplicationContext());
    	TextView textView = (TextView)findViewById(R.id.txtSendSigHeader);
    	textView.setText(ActivityHelper.newBuilder("Send evaluations signature log to '").append(prefs.getFcEmail()).append("' for the month of:").toString());
    }

    @Override
    protected Dialog onCreateDialog(int i)
    {
        // The prebuilt picker is shown directly, and null is returned for every id, so the
        // activity keeps no managed dialog.
        switch (i)
        {
        case 0:
        	datePicker.show();
        	break;
        }
        return null;
    }
}
