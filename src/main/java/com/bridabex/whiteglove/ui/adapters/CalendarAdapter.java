/*
 * Builds the cells of a month grid and renders each as a day number, a color and a badge
 * summarizing that day's store inspections. The constructor precomputes every cell as a string of
 * the form day-COLOR-monthName-year. The cells are greyed previous-month days that pad the first
 * week to the configured week start, then the selected month's days with the selected day tagged
 * BLUE, then greyed next-month days. getView splits each string back apart and looks the day up in
 * the InspectionCalendar; onClick parses the cell tag and forwards only in-month days to the
 * hosting activity.
 */
package com.bridabex.whiteglove.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.logic.InspectionCalendar;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;
import com.bridabex.whiteglove.database.CalendarEventStore;
import com.bridabex.whiteglove.ui.EvalRescheduleActivity;
import com.bridabex.whiteglove.ui.WhiteGloveActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class CalendarAdapter extends BaseAdapter implements View.OnClickListener {
	
	/**
	 * Indexed by the zero-based Calendar month; the names go into cell strings and are parsed back
	 * later with the dd-MMM-yyyy pattern, whose parsing accepts full month names.
	 */
	private final String[] monthNames = {"January", "February", "March", "April", "May",
				"June", "July", "August", "September","October", "November", "December"};

	private final Context context;
	private InspectionCalendar storeDays;
	private final List<String> cells;

	private int daysInMonth;
	private final int selectedDay;
	/**
	 * One-based month as passed in; every Calendar use subtracts 1, and onClick compares against
	 * it to reject clicks on neighbouring months.
	 */
	private final int selectedMonth;
	private final int selectedYear;
	private int today;
	private TextView dayLabel;
	private LinearLayout dayCell;

	public CalendarAdapter(Context context, int month, int year, int day, InspectionCalendar storeDays) {
		this.context = context;
		this.storeDays = storeDays;
		this.cells = new ArrayList<String>();
		this.selectedMonth = month;
		this.selectedYear = year;
		this.selectedDay = day;			

		Calendar todayCalendar = Calendar.getInstance();
		// Calendar months are zero-based, and setting is lenient, so a day past the month's end
		// rolls forward: day 31 in a 30-day month reads back as 1, and day 1 gets the highlight.
		todayCalendar.set(selectedYear, selectedMonth - 1, selectedDay);

		this.today = todayCalendar.get(Calendar.DAY_OF_MONTH);
		todayCalendar.get(Calendar.DAY_OF_WEEK);

		int currentMonth = selectedMonth - 1;
		daysInMonth = maxDaysInMonth(currentMonth);
		
		// Create a date for first of month
		int currentYear = selectedYear;
		
		GregorianCalendar gcal = new GregorianCalendar(currentYear, currentMonth, 1);
		
		/* Last month */
		int prevMonth = currentMonth,   
				nextMonth = currentMonth,
				prevYear = currentYear,
				nextYear = currentYear,
				daysInPrevMonth = 0;
		
		// Picks the neighbouring months and years for the padding cells, wrapping at the ends of
		// the year; for January the previous month is 11 of the year before and the next month is
		// 1.
		if(currentMonth == 11) {
			prevMonth = currentMonth - 1;
			daysInPrevMonth = maxDaysInMonth(prevMonth);
			nextMonth = 0;
			nextYear = currentYear + 1;
		} else if(currentMonth == 0) {
			prevMonth = 11;
			prevYear = currentYear - 1;
			daysInPrevMonth = maxDaysInMonth(prevMonth);
			nextMonth = 1;
		} else {
			prevMonth = currentMonth - 1;
			daysInPrevMonth = maxDaysInMonth(prevMonth);
			nextMonth = currentMonth + 1;
		}
		
		// Get the day of the week No of 1st of the month: 1 = Sunday to 7 = Saturday (i.e. 6 = Fri, 7 = Sat)
		int currentWeek = gcal.get(Calendar.DAY_OF_WEEK);
		
		// Move the week days back for last month
		currentWeek = currentWeek - 1;
		
		// Month start week day
		int weekStartDay = WhiteGlovePreferences.getInstance(context.getApplicationContext()).getWeekStartDay();
		// Shift the leading cell count to the configured start of the week
		switch(weekStartDay) {
			// With weekStartDay 0, a month whose 1st is a Sunday (index 0) gets 6 leading cells
			// and one whose 1st is a Monday gets 0; each later case rotates the table one step
			// further, and any other setting keeps the Sunday-based count.
			case 0:
				currentWeek = new int[]{6, 0, 1, 2, 3, 4, 5}[currentWeek];
				break;
			case 1:
				currentWeek = new int[]{5, 6, 0, 1, 2, 3, 4}[currentWeek];
				break;
			case 2:
				currentWeek = new int[]{4, 5, 6, 0, 1, 2, 3}[currentWeek];
				break;
			case 3:
				currentWeek = new int[]{3, 4, 5, 6, 0, 1, 2}[currentWeek];
				break;
			case 4:
				currentWeek = new int[]{2, 3, 4, 5, 6, 0, 1}[currentWeek];
				break;
			case 5:
				currentWeek = new int[]{1, 2, 3, 4, 5, 6, 0}[currentWeek];
				break;
		}		
				
		
		for(int i=0; i < currentWeek; i++){
			// Fills the padding with the last days of the previous month in ascending order; 30
			// days and 3 padding cells give 28, 29, 30.
			cells.add(((daysInPrevMonth - currentWeek) + i + 1) + "-GREY-" + monthNames[prevMonth] + "-" + prevYear);
		}

		for (int i = 1; i <= daysInMonth; i++) {
			if(i == today)
				cells.add(i + "-BLUE-" + monthNames[currentMonth] + "-" + currentYear);
			else 
				cells.add(i + "-WHITE-" + monthNames[currentMonth] + "-" + currentYear);
		}
		
		// The condition is re-read as the list grows, so both i and the remainder rise together
		// until the size reaches a multiple of 7; 33 cells get 2 next-month days, ending at 35,
		// and 28 cells get none.
		for(int i = 0; i < (cells.size() % 7); i++){
			cells.add((i + 1) + "-GREY-" + monthNames[nextMonth] + "-" + nextYear);
		}
	}	
	
	/**
	 * Uses selectedYear for whichever zero-based month is given, so February's length follows the
	 * selected year.
	 */
	private int maxDaysInMonth(int month) {
		Calendar currentDate = Calendar.getInstance();
		currentDate.set(selectedYear, month, 1);
		
		return currentDate.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	@Override
	public int getCount() {
		return cells.size();
	}

	@Override
	public Object getItem(int position) {
		return cells.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {    	
		if (convertView == null) {
			LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inf.inflate(R.layout.calendar_control_item, parent, false);
		} 
		
		dayCell = (LinearLayout) convertView.findViewById(R.id.calendar_day_gridcell);
		dayCell.setOnClickListener(this);
		dayLabel = (TextView) convertView.findViewById(R.id.dayText);
		
		// Splits the cell string into day, color, month name and year; the day becomes the label
		// and the rest is rebuilt as the dd-MMM-yyyy tag that onClick parses.
		String[] day_color = cells.get(position).split("-");
		String theday = day_color[0];
		String themonth = day_color[2];
		String theyear = day_color[3];
		
		dayLabel.setText(theday);
		dayCell.setTag(theday + "-" + themonth + "-" + theyear);		
		
	    SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);		  
		
		if(day_color[1].equals("GREY"))
			dayLabel.setTextColor(Color.GRAY);
		
		if(day_color[1].equals("WHITE"))
			dayLabel.setTextColor(Color.WHITE);
		
		if (day_color[1].equals("BLUE")) {
			dayLabel.setTextColor(Color.parseColor("#000000"));
			dayCell.setBackgroundResource(R.drawable.calendar_control_item_selected_bckg);
		}
		
		// Check if this is in the current month
		if(day_color[1].equals("GREY"))
			return convertView;
		
		try { // Check the date is parseable
			// Round-trips through a Date to get the numeric day and one-based month for the
			// unpadded InspectionCalendar key, so day 5 of month 3 gives 5|3|year.
			Date dstDate = sdf.parse(theday + "-" + themonth + "-" + theyear);			
		   	Calendar c = Calendar.getInstance();
	        c.setTime(dstDate);
	        int selectedDay = c.get(Calendar.DAY_OF_MONTH);
	        int selectedMonth = c.get(Calendar.MONTH) + 1;
	        int selectedYear = c.get(Calendar.YEAR);
	        
	        List<InspectionCalendar> days = storeDays.getEntries(
	        	selectedDay + "|" + selectedMonth + "|" + selectedYear);	     
	        
			CalendarEventStore eventStore = new CalendarEventStore(context);
			eventStore.open();
			eventStore.getEventsForPeriod(selectedYear, selectedMonth, selectedDay);
	        
	        int totalStores = 0;
	        int totalNonCompliantStores = 0;
	        int scheduledStores = 0;
	        
	        for(int i = 0; i < days.size(); i++) {
	        	totalStores++;
	        	
	        	InspectionCalendar day = days.get(i);	        	
	        	// Points above zero or status 1 count as non-compliant; otherwise statuses 3, 4
	        	// and 5 count as scheduled, so an entry lands in at most one group.
	        	if(day.inspection.points > 0 || day.inspection.status == 1) 
	        		totalNonCompliantStores++;
	        	else if ((day.inspection.status == 4 
	        			|| day.inspection.status == 5 
	        			|| day.inspection.status == 3))
	        		scheduledStores++;
	        }
	        
	        if(totalStores > 0) {
	        	LinearLayout layoutStores = (LinearLayout) convertView.findViewById(R.id.calendar_day_stores);
	        	TextView tvStores = (TextView) convertView.findViewById(R.id.dayStores);
	        	
	        	layoutStores.setVisibility(View.VISIBLE);
	        	
	        	// Non-compliant wins over scheduled, which wins over compliant; 3 entries with one
	        	// having points show 3 (1) on the non-compliant background.
	        	if(totalNonCompliantStores > 0) {
	        		layoutStores.setBackgroundResource(R.drawable.calendar_control_non_compliant_bckg);
	        		tvStores.setText(totalStores + " (" + totalNonCompliantStores + ")\nstores");
	        	} else if (scheduledStores > 0) {
	        		layoutStores.setBackgroundResource(R.drawable.calendar_control_scheduled_bckg);
	        		tvStores.setText(totalStores + "\nstores");
	        	} else {
	        		layoutStores.setBackgroundResource(R.drawable.calendar_control_compliant_bckg);
	        		tvStores.setText(totalStores + "\nstores");
	        	}	        	
	        }
		} catch (ParseException ex) {
			ex.printStackTrace();
		}			
		
		return convertView;
	}    	
	
	@Override  
	public void onClick(View view)  {
		String dateToFind = "";
		
		String date_month_year = (String) view.getTag();
		dateToFind = date_month_year;
		
	    SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
	    
		try {
			// Assure that the selected cell is in the current month
			Date dstDate = sdf.parse(dateToFind);			
		   	Calendar c = Calendar.getInstance();
	        c.setTime(dstDate);
	        int selectedDay = c.get(Calendar.DAY_OF_MONTH);
	        int selectedMonth = c.get(Calendar.MONTH);	        
	        int selectedYear = c.get(Calendar.YEAR);
	        
	        // Calendar.MONTH is zero-based, hence the minus one; clicks on greyed days from
	        // neighbouring months stop here.
	        if(selectedMonth != this.selectedMonth - 1 || selectedYear != this.selectedYear)
	        	return;
	        
			// The main screen receives only the day number and the reschedule screen the full tag
			// string; any other context ignores the click.
			if(context instanceof WhiteGloveActivity)
				((WhiteGloveActivity)context).calendarFragment.selectDay(selectedDay);
			else if(context instanceof EvalRescheduleActivity) 
				((EvalRescheduleActivity)context).showDateSlots(dateToFind);			
		} catch (ParseException ex) {
			Toast.makeText(context, "Sorry, there was a problem: " + ex.getMessage(), 
					Toast.LENGTH_LONG).show();
		}
	}	
}
