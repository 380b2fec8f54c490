/*
 * Renders one day's time entries as list rows, with a header and a footer of day totals and
 * actions on rows whose flags ask for them. The constructor reads the viewer's permissions and
 * rounding preference, finds the hosting TimeSheetsFragment from the context, and inserts a
 * placeholder entry if the list is empty. getView colors each entry's time range around noon,
 * shows its durations, and attaches click listeners depending on whether the viewer may change
 * this owner's timesheet.
 */
package com.bridabex.whiteglove.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.logic.Activity2;
import com.bridabex.whiteglove.logic.TimeReport;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;
import com.bridabex.whiteglove.ui.TimeSheetsFragment;
import com.bridabex.whiteglove.ui.TimesheetWhosWorkingActivity;
import com.bridabex.whiteglove.ui.WhiteGloveActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TimeEntryAdapter extends ArrayAdapter<Activity2> {
	Context context; 
	int rowLayoutId;   
	List<Activity2> entries;
	/**
	 * ownerId is the timesheet being viewed and currentUserId the signed-in user; year, one-based
	 * month and day identify the page's date.
	 */
	int ownerId, currentUserId, year, month, day;
	TimeReport dayReport;
	WhiteGlovePreferences settings;
	TimeSheetsFragment host;
	Boolean restrictEdits;
	Boolean showRoundedOption = false;
	Boolean roundedOptionChecked = false;
    
	public TimeEntryAdapter(Context context, int layoutResourceId, List<Activity2> data, 
			TimeReport dayReport, int year, int month, int day) {
		super(context, layoutResourceId, data);
	    this.rowLayoutId = layoutResourceId;
	    this.context = context;
	    this.entries = data;
	    this.dayReport = dayReport;  
	    this.year = year;
	    this.month = month;
	    this.day = day;
		settings = WhiteGlovePreferences.getInstance(context.getApplicationContext());
		
		// The context must be a WhiteGloveActivity or a TimesheetWhosWorkingActivity, since any
		// other type fails the cast; getView additionally needs an Activity for its inflater.
		if(this.context instanceof WhiteGloveActivity) {
			// Currently viewing in timesheet tab
			host = ((WhiteGloveActivity)this.context).timesheetFragment;
		} else {
			// Currently viewing in Who's working list
			host = ((TimesheetWhosWorkingActivity)this.context).whosWorkingFragment;
		}
	    
	    ownerId = host.selectedFcId;
	    currentUserId = settings.getFcId();
	    restrictEdits = settings.getIsSupervisor();
	    
	    showRoundedOption = settings.getTimeSheetRoundOption();
	    // A user-modified rounding choice overrides the default setting.
	    roundedOptionChecked = (settings.getTimeSheetRoundOptionUserModified()) ?
	    		settings.getTimeSheetRoundOptionUser() : settings.getTimeSheetRoundOption();
	   
	    // Always have at least one entry.
	    if(entries.size() == 0){
	    	// The placeholder has server id -1, so it never gets the reschedule click, and
	    	// isSynced and isDirty are set so header and footer both render on the single row.
	    	Activity2 activity = new Activity2(-1, "", "", "", 0, 0, 0, -1, "", "", "", false, 0
					, Double.NaN, Double.NaN);
	    	activity.isDirty = true;
			activity.isSynced = true;
			entries.add(activity);			
	    }
	}
	
	@Override  
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
		
	    if (row == null) {
	        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
	        row = inflater.inflate(rowLayoutId, parent, false);
		}	    
	    
	    TextView tvTimes = (TextView)row.findViewById(R.id.view_time_txt);
	    TextView tvName = (TextView)row.findViewById(R.id.view_task_txt);
	    
	    TextView tvReg = (TextView)row.findViewById(R.id.view_reg_txt);
	    TextView tvDT = (TextView)row.findViewById(R.id.view_dt_txt);
	    TextView tvOT = (TextView)row.findViewById(R.id.view_ot_txt);
	    
	    LinearLayout layoutFilInDay = (LinearLayout)row.findViewById(R.id.view_header);
	    LinearLayout layoutEndDay = (LinearLayout)row.findViewById(R.id.view_footer);
	    LinearLayout layoutAddEntry = (LinearLayout)row.findViewById(R.id.view_manual_edit_layout);
	    final Button btnAddEvaluation = (Button)row.findViewById(R.id.btnManualAdd);
	    final Button btnAddTimeOff = (Button)row.findViewById(R.id.btnAddTimeOff);
	    LinearLayout layoutRoundedOption = (LinearLayout)row.findViewById(R.id.view_rounded_option);
	    TextView tvRoundedOption = (TextView)row.findViewById(R.id.view_rounded_option_txt);
	    final CheckBox chkRoundedOption = (CheckBox)row.findViewById(R.id.chkRoundedOption);
	    
	    TextView tvTotalReg = (TextView)row.findViewById(R.id.view_reg_total_txt);
	    TextView tvTotalDT = (TextView)row.findViewById(R.id.view_dt_total_txt);
	    TextView tvTotalOT = (TextView)row.findViewById(R.id.view_ot_total_txt);
	    TextView tvOvertimeNote = (TextView) row.findViewById(R.id.view_overtime_note);
	    
	    ImageView imgIcon = (ImageView) row.findViewById(R.id.view_reschedule_icon);
	    
	    Activity2 data = entries.get(position);   
		
		String timeString;
		// code and category hold start and end times as HH:mm; with no code the label stays empty
		// and no coloring is tried.
		if(data.code.equals(""))
			timeString = ""; 
		else 
			timeString = data.code + " - " + data.category; 
		
		tvTimes.setText(timeString);
		try { 
			if(!data.category.equals("") 
					&& !tvTimes.getText().toString().equals("")) {
				String inStr = data.code;
				String outStr = data.category;
				
				Date inDate = sdf.parse(inStr);
				Date outDate = sdf.parse(outStr);
				// Noon is the cut-off: times before 12:00 get #996600 and the rest #336699, each
				// end decided separately, so 08:30 - 13:00 has differently colored ends; active
				// entries are red throughout. If either time fails to parse, the plain text set
				// above remains.
				Date midDayDate = sdf.parse("12:00");
				
				// Have the time label colored.
				if(data.isActive) {
					try { 						
						inStr = "<font color='red'>" + data.code + " - </font>"; 
						outStr = "<font color='red'>" + data.category + "</font>"; 
						tvTimes.setText(Html.fromHtml(inStr + outStr));
					} catch (Exception ex) {}
				} else {
					try {						
						if(inDate.before(midDayDate))
							inStr = "<font color='#996600'>" + data.code + " - </font>"; 
						else
							inStr = "<font color='#336699'>" + data.code + " - </font>"; 
						
						if(outDate.before(midDayDate))
							outStr = "<font color='#996600'>" + data.category + "</font>"; 
						else
							outStr = "<font color='#336699'>" + data.category + "</font>"; 
						
						tvTimes.setText(Html.fromHtml(inStr + outStr));
					} catch (Exception ex) {}
				}
			}
		} catch (Exception ex) { }
	    
			
		Boolean doAllowReschedule = false;
		// Editing is allowed for non-supervisors, and for supervisors only on their own sheet or
		// when no owner is selected (-1).
		if(!restrictEdits || (ownerId == -1 || ownerId == currentUserId))
			doAllowReschedule = true;
				
		// Rows with a server id of zero or below are never reschedulable; otherwise the row's
		// entry is stored as the layout's tag for the listener.
		if(data.serverId <= 0 || doAllowReschedule == false) {
			layoutAddEntry.setClickable(false);
			layoutAddEntry.setOnClickListener(null);
			imgIcon.setVisibility(View.GONE);
		} else {
			layoutAddEntry.setClickable(true);
			layoutAddEntry.setTag(data);
			imgIcon.setVisibility(View.VISIBLE);
			layoutAddEntry.setOnClickListener(new ManualEntryClickListener(this));
		}	
		
		tvName.setText(data.name + (data.extraCode.equals("") ? "" : (" " + data.extraCode)));
		// Regular, overtime and double-time columns read lastSyncTime, modifiedTime and
		// createdTime respectively; zero shows as blank rather than a formatted zero.
		tvReg.setText(data.lastSyncTime == 0 ? "" : dayReport.formatDuration(data.lastSyncTime));
		tvOT.setText(data.modifiedTime == 0 ? "" : dayReport.formatDuration(data.modifiedTime));
		tvDT.setText(data.createdTime == 0 ? "" : dayReport.formatDuration(data.createdTime));
		
		if(data.isSynced)
			layoutFilInDay.setVisibility(View.VISIBLE);
		else
			layoutFilInDay.setVisibility(View.GONE);
		
		// Only rows flagged dirty carry the footer with the whole day's totals from dayReport, the
		// note text and the action buttons.
		if(data.isDirty) {
			layoutEndDay.setVisibility(View.VISIBLE);
			
			tvTotalReg.setText((dayReport.totalRegular == 0) ? "" : dayReport.formatDuration(dayReport.totalRegular));
			tvTotalDT.setText((dayReport.totalDoubleTime == 0) ? "" : dayReport.formatDuration(dayReport.totalDoubleTime));
			tvTotalOT.setText((dayReport.totalOvertime == 0) ? "" : dayReport.formatDuration(dayReport.totalOvertime));
			
			tvOvertimeNote.setText(Html.fromHtml("<i>" + host.getManualEntryNote() + "</i>"));
			
			// Viewers who may not edit still see the totals but no add buttons.
			if(doAllowReschedule) {
				btnAddEvaluation.setVisibility(View.VISIBLE);
				btnAddTimeOff.setVisibility(View.VISIBLE);
				
				btnAddEvaluation.setOnClickListener(new AddEvaluationListener(this));
				btnAddTimeOff.setOnClickListener(new AddTimeOffClickListener(this));
			} else {
				btnAddEvaluation.setVisibility(View.GONE);
				btnAddTimeOff.setVisibility(View.GONE);
			}
			
			// The checkbox starts from the effective rounding choice computed in the constructor;
			// its listener receives this adapter and the checkbox.
			if(showRoundedOption == true){
				layoutRoundedOption.setVisibility(View.VISIBLE);
				tvRoundedOption.setText(host.getRoundingNote());
				chkRoundedOption.setChecked(roundedOptionChecked);	
				
				chkRoundedOption.setOnClickListener(new CheckBoxClickListener(this, chkRoundedOption));
			} else 
				layoutRoundedOption.setVisibility(View.GONE);
		} else 
			layoutEndDay.setVisibility(View.GONE);
		
		 return row;
	}
	
}
