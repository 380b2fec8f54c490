/*
 * Collects time-sheet report settings and returns them to the caller as extras. onCreate reads the
 * report type, period start and end text, and selected FC id from the intent, then parses the
 * dates into calendars. It builds three date pickers that showDialog ids 0, 1 and 2 open. The
 * pickers and the selection dialogs report through listener objects that are given this activity.
 * Supervisors also get a BC list, with a "Team" entry, whose chosen name refresh shows. Send
 * returns every value at once, with dates formatted as "MMM dd yyyy".
 */
package com.bridabex.whiteglove.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.ui.util.ActivityHelper;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.WhiteGloveApp;
import com.bridabex.whiteglove.logic.FieldConsultant;
import com.bridabex.whiteglove.logic.SessionManager;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class SendTimeSheetLogActivity extends BaseActivity
{

	Button reportTypeButton;
	Button startDateButton;
	Button endDateButton;
	Button sigMonthButton;
	String timeSheetType;
	LinearLayout datesLayout;
	LinearLayout bcLayout;
	LinearLayout sigLayout;
	TextView bcText;
	DatePickerDialog startDialog;
	DatePickerDialog endDialog;
	DatePickerDialog sigDialog;
	SimpleDateFormat dateFormat;
	SimpleDateFormat monthFormat;
	String periodStartText;
	String periodEndText;
    /**
     * -1 means no BC is chosen, and -2 is the "Team" entry added in onCreate.
     */
    public int selectedBc;
	Calendar periodStart;
	Calendar periodEnd;
	Calendar sigDate;
	List<FieldConsultant> bcList;
    /**
     * Each flag is reset to false just before its picker opens.
     */
    Boolean startPicked;
    Boolean endPicked;
    Boolean sigPicked;
	private android.app.DatePickerDialog.OnDateSetListener startListener;
	private android.app.DatePickerDialog.OnDateSetListener endListener;
	private android.app.DatePickerDialog.OnDateSetListener sigListener;

	public SendTimeSheetLogActivity()
    {
        selectedBc = -1;
        // All three start at the current time; onCreate replaces the period pair only when both
        // texts parse.
        periodStart = Calendar.getInstance();
        periodEnd = Calendar.getInstance();
        sigDate = Calendar.getInstance();
        startPicked = false;
        endPicked = false;
        sigPicked = false;
        startListener = new StartDateSetListener(this);
        endListener = new EndDateSetListener(this);
        sigListener = new SigMonthListener(this);
	}

    public void refresh()
    {
        updateSelectedBc();
    }
    
    /**
     * Searches the list in order by fcId and shows the first match's name. With no match, bcText
     * keeps its text. With a null list, which is the non-supervisor case, nothing happens.
     */
    void updateSelectedBc()
    {
    	if (bcList == null)
    		return;
        for (Iterator iterator = bcList.iterator(); iterator.hasNext();)
        {
            FieldConsultant fieldConsultant = (FieldConsultant)iterator.next();
            if (fieldConsultant.fcId == selectedBc)
            {
                bcText.setText(fieldConsultant.fcName);
                break;
            }
        }

    }
    
    public void btnBC_onClick(View view)
    {
        // bcList is set only for supervisors, and others have this layout hidden. The adapter
        // shows each FieldConsultant through its toString.
        ArrayAdapter<FieldConsultant> arrayAdapter = new ArrayAdapter(this, android.R.layout.select_dialog_item);

        for (Iterator<FieldConsultant> iterator = bcList.iterator(); iterator.hasNext();)
        {
            FieldConsultant fieldConsultant = iterator.next();
            arrayAdapter.add(fieldConsultant);
        }

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("Select BC").setAdapter(arrayAdapter, new BcSelectListener(this)).show();
    }

    public void btnEndDate_onClick(View view)
    {
        endPicked = false;
    	showDialog(1);
    }

    public void btnReportType_onClick(View view)
    {
    	SessionManager manager = new SessionManager(this);
    	ArrayAdapter<String> arrayAdapter = new ArrayAdapter(this, android.R.layout.select_dialog_item);
    	arrayAdapter.add("Daily Time Sheet Log");
    	arrayAdapter.add("Weekly Time Sheet Log");
    	arrayAdapter.add("Period Time Sheet Log");
        // The fourth option, "Signature Log", appears only with time-track access.
        if (manager.hasTimeTrackAccess())
    		arrayAdapter.add("Signature Log");
    	android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
    	builder.setTitle("Select Report Type").setAdapter(arrayAdapter, new ReportTypeSelectListener(this, arrayAdapter)).show();
    }

    public void btnSelectSigLogMonth_onClick(View view)
    {
        sigPicked = false;
    	showDialog(2);
    }

    public void btnSendTimeSheetLogCancel_onClick(View view)
    {
    	ActivityHelper.finishWithResult(this, 0);
    }

    /**
     * Every field is sent whatever the report type. sigDate uses the day format too, and
     * selectedFC is -1 when no BC was chosen.
     */
    public void btnSendTimeSheetLog_onClick(View view)
    {
    	Intent resultIntent = new Intent();
    	resultIntent.putExtra("timeSheetType", timeSheetType);
    	resultIntent.putExtra("periodStart", dateFormat.format(periodStart.getTime()));
    	resultIntent.putExtra("periodEnd", dateFormat.format(periodEnd.getTime()));
    	resultIntent.putExtra("selectedFC", selectedBc);
    	resultIntent.putExtra("sigDate", dateFormat.format(sigDate.getTime()));
    	setResult(RESULT_OK, resultIntent);
    	finish();
    }

    public void btnStartDate_onClick(View view)
    {
        startPicked = false;
    	showDialog(0);
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.send_timesheet_log);
        getSupportActionBar().hide();
    	Intent intent = getIntent();
    	timeSheetType = intent.getStringExtra("timeSheetType");
    	periodStartText = intent.getStringExtra("periodStart");
    	periodEndText = intent.getStringExtra("periodEnd");
    	selectedBc = intent.getIntExtra("selectedFC", -1);
    	startDateButton = (Button)findViewById(R.id.btnStartDate);
    	endDateButton = (Button)findViewById(R.id.btnEndDate);
    	sigMonthButton = (Button)findViewById(R.id.btnSelectSigLogMonth);
        dateFormat = new SimpleDateFormat("MMM dd yyyy", Locale.US);
        monthFormat = new SimpleDateFormat("MMM yyyy", Locale.US);
        Boolean isSupervisor = WhiteGlovePreferences.getInstance(getApplicationContext()).getIsSupervisor();
    	reportTypeButton = (Button)findViewById(R.id.btnReportType);
    	reportTypeButton.setText(timeSheetType);
    	bcLayout = (LinearLayout)findViewById(R.id.chooseBC_layout);
    	datesLayout = (LinearLayout)findViewById(R.id.timesheet_dates_layout);
    	sigLayout = (LinearLayout)findViewById(R.id.timesheet_sig_layout);
    	sigLayout.setVisibility(View.GONE);
    	bcText = (TextView)findViewById(R.id.btnBCText);
    	bcText.setBackgroundResource(R.drawable.textview_selector);
    	// Both strings are parsed before either calendar is set. A failure in either one leaves
    	// both calendars at the current time.
    	try
    	{
            Date date = dateFormat.parse(periodStartText);
            Date date1 = dateFormat.parse(periodEndText);
    		periodStart.setTime(date);
    		periodEnd.setTime(date1);
    	}
    	catch (ParseException parseexception)
    	{
    		parseexception.printStackTrace();
    	}
    	// Fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH, so the pickers open on the period
    	// dates. The signature picker opens on today.
    	startDialog = new DatePickerDialog(this, startListener, periodStart.get(1), periodStart.get(2), periodStart.get(5));
    	endDialog = new DatePickerDialog(this, endListener, periodEnd.get(1), periodEnd.get(2), periodEnd.get(5));
    	sigDialog = new DatePickerDialog(this, sigListener, sigDate.get(1), sigDate.get(2), sigDate.get(5));
    	startDateButton.setText(dateFormat.format(periodStart.getTime()));
    	endDateButton.setText(dateFormat.format(periodEnd.getTime()));
    	sigMonthButton.setText(monthFormat.format(sigDate.getTime()));
        if (isSupervisor)
    	{
    		// bcList is a new list built from the sessions, so inserting "Team" leaves the app's
    		// list unchanged.
    		List<FieldConsultant> list = ((WhiteGloveApp)getApplicationContext()).getSessions();
    		bcList = new ArrayList(list);
    		Collections.copy(bcList, list);
    		FieldConsultant fieldConsultant = new FieldConsultant();
    		fieldConsultant.fcId = -2;
    		fieldConsultant.fcName = "Team";
    		// Index 1 needs at least one session. For example, sessions [A, B] become [A, Team,
    		// B].
    		bcList.add(1, fieldConsultant);
    		// Shows the name for the passed-in id. For example, -2 shows "Team".
    		refresh();
    	} else
    	{
    		bcLayout.setVisibility(View.GONE);
    	}
    }

    @Override
    protected Dialog onCreateDialog(int i)
    {
        // Ids 0, 1 and 2 show the start, end and signature pickers. null is always returned, so
        // the activity manages none of them.
        switch (i)
        {
        case 0:
        	startDialog.show();
        	break;
        case 1:
        	endDialog.show();
        	break;
        case 2:
        	sigDialog.show();
        	break;
        }
        return null;
    }
}
