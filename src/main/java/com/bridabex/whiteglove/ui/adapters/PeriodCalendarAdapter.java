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
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;
import com.bridabex.whiteglove.ui.TimeSheetsFragment;
import com.bridabex.whiteglove.ui.TimesheetWhosWorkingActivity;
import com.bridabex.whiteglove.ui.WhiteGloveActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

// used to display day cells within calendar

public class PeriodCalendarAdapter extends BaseAdapter implements View.OnClickListener {
	private final Context context;
	private final List<String> days;
	private final int month, year, day;
	private int daysInMonth;
	private TextView dayText;
	private LinearLayout dayCell;
	
	/**
	 * The month argument is 1-based and the grid is built only here, so the cell colours are fixed
	 * at construction.
	 */
	public PeriodCalendarAdapter(Context context, int month, int year, int day) {
		this.context = context;
		days = new ArrayList<String>();
		this.month = month;
		this.year = year;
		this.day = day;

		Calendar calendar = Calendar.getInstance();
		// Calendar months are 0-based, hence month - 1; all cell strings below use this 0-based
		// month.
		calendar.set(this.year, this.month - 1, this.day);

		int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
		int currentWeek = calendar.get(Calendar.DAY_OF_WEEK);
		int thisYear = this.year;
		int thisMonth = this.month - 1;
		TimeSheetsFragment tsf;
		// The context must be a WhiteGloveActivity or a TimesheetWhosWorkingActivity; any other
		// context throws ClassCastException.
		if (context instanceof WhiteGloveActivity) {
			tsf = ((WhiteGloveActivity)context).timesheetFragment;
		} else {
			tsf = ((TimesheetWhosWorkingActivity)context).whosWorkingFragment;
		}
		
		// getDaysInMonth always uses the year field, whatever month it is given.
		daysInMonth = getDaysInMonth(thisMonth);
		
		GregorianCalendar cal = new GregorianCalendar(thisYear, thisMonth, 1);

		// month and year of the grey cells before and after the current month
		int prevDays2 = 0;
		int prevMonth = 11;
		int prevYear;
		int nextMonth;
		int nextYear;
		// December and January need the neighbouring month or year to wrap; in January prevMonth
		// keeps its initial 11 and prevYear drops by one.
		if (thisMonth == 11) {
			prevMonth = thisMonth - 1;
			prevDays2 = getDaysInMonth(prevMonth);
			nextYear = thisYear + 1;
			nextMonth = 0;
			prevYear = thisYear;
		} else if (thisMonth == 0) {
			prevYear = thisYear - 1;
			prevDays2 = getDaysInMonth(11);
			nextYear = thisYear;
			nextMonth = 1;
		} else {
			prevMonth = thisMonth - 1;
			prevDays2 = getDaysInMonth(prevMonth);
			nextYear = thisYear;
			nextMonth = thisMonth + 1;
			prevYear = thisYear;
		}
		
		// Determine starting day offset
		int startDay = cal.get(Calendar.DAY_OF_WEEK) - 1;
		WhiteGlovePreferences settings = WhiteGlovePreferences.getInstance(this.context.getApplicationContext());
		int weekday = settings.getWeekStartDay();
		switch (weekday) {
			case 0:		// Monday
			    int[] monday = new int[] { 6, 0, 1, 2, 3, 4, 5};	// change to Monday start
			    startDay = monday[startDay];
			    break;
			case 1:		// Tuesday
			    int[] tuesday = new int[] { 5, 6, 0, 1, 2, 3, 4};	// change to Tuesday start
			    startDay = tuesday[startDay];
			    break;
			case 2:		// Wednesday
				int[] wednesday = new int[] { 4, 5, 6, 0, 1, 2, 3};	// change to Wednesday start
			    startDay = wednesday[startDay];
			    break;
			case 3:		// Thursday
				int[] thursday = new int[] { 3, 4, 5, 6, 0, 1, 2};	// change to Thursday start
			    startDay = thursday[startDay];
			    break;
			case 4:		// Friday
				int[] friday = new int[] { 2, 3, 4, 5, 6, 0, 1};	// change to Friday start
			    startDay = friday[startDay];
			    break;
			case 5:		// Saturday
				int[] saturday = new int[] { 1, 2, 3, 4, 5, 6, 0};	// change to Saturday start
			    startDay = saturday[startDay];
			    break;
			// any other setting keeps the Sunday start
		}

		
		// Leading cells count back from the end of the previous month; startDay 3 with a 30-day
		// previous month gives 28, 29 and 30.
		for (int i = 0; i < startDay; i++) {
			days.add(i + 1 + (prevDays2 - startDay) + "-GREY" + "-" + prevMonth + "-" + prevYear);
		}

		// A day is BLUE when its "day-month-year" string equals the fragment's startDate or
		// endDate, so both must use the same 0-based month form as the cell tags.
		for (int i = 1; i <= daysInMonth; i++) {
			if (tsf.startDate.equals(i + "-" + thisMonth + "-" + thisYear)
					|| tsf.endDate.equals(i + "-" + thisMonth + "-" + thisYear)) {
				days.add(i + "-BLUE" + "-" + thisMonth + "-" + thisYear);
			} else {
				days.add(i + "-WHITE" + "-" + thisMonth + "-" + thisYear);
			}
		}

		for (int i = 0; i < days.size() % 7; i++) {
			days.add(i + 1 + "-GREY" + "-" + nextMonth + "-" + nextYear);
		}
		
	}

	private int getDaysInMonth(int month) {
		Calendar cal = Calendar.getInstance();
		cal.set(year, month, 1);

		return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	@Override
	public int getCount() {
		return days.size();
	}

	@Override
	public Object getItem(int position) {
		return days.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// Part of BaseAdapter, returns the view for each day cell
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.calendar_control_item, parent, false);
		}

		dayCell = (LinearLayout) convertView.findViewById(R.id.calendar_day_gridcell);
		dayCell.setOnClickListener(this);
		
		dayText = (TextView) convertView.findViewById(R.id.dayText);

		// Each entry splits into day, colour, month and year, in that order.
		String[] day = days.get(position).split("-");
		String dayStr = day[0];
		String month = day[2];
		String year = day[3];

		dayText.setText(dayStr);
		// The tag drops the colour, so onClick reads day, month and year at indexes 0 to 2, in the
		// same form stored in startDate and endDate.
		dayCell.setTag(dayStr + "-" + month + "-" + year);

		if (day[1].equals("GREY")) {
			dayText.setTextColor(Color.GRAY);
		}
		
		if (day[1].equals("WHITE")) {
			dayText.setTextColor(Color.WHITE);
		}
		
		if (day[1].equals("BLUE")) {
			dayText.setTextColor(Color.parseColor("#000000"));
			dayCell.setBackgroundResource(R.drawable.calendar_control_item_selected_bckg);
		}
		
		return convertView;	// Return the new day cell view
	}

	// Part of OnClickListener, this selects the start or end date of the period
	// and loads its reports once both are chosen
	@Override
	public void onClick(View view) {
		String date_month_year = (String) view.getTag();
		TimeSheetsFragment tsf;
		if (context instanceof WhiteGloveActivity) {
			tsf = ((WhiteGloveActivity)context).timesheetFragment;
		} else { 
			tsf = ((TimesheetWhosWorkingActivity)context).whosWorkingFragment;
		}
		String[] selectedDate = date_month_year.split("-");
		
		try {
			Calendar selectedCalendar = Calendar.getInstance();
			// Clearing zeroes the time fields so only day, month and year take part in later
			// comparisons.
			selectedCalendar.clear();
			// A non-numeric part throws NumberFormatException, which the catch below turns into a
			// toast.
			selectedCalendar.set(Calendar.DAY_OF_MONTH, Integer.valueOf(selectedDate[0]));
			selectedCalendar.set(Calendar.MONTH, Integer.valueOf(selectedDate[1]));
			selectedCalendar.set(Calendar.YEAR, Integer.valueOf(selectedDate[2]));
			
			// only process if the date clicked on is within calendar's current month & year
			if (selectedCalendar.get(Calendar.MONTH) == (this.month-1) && selectedCalendar.get(Calendar.YEAR) == this.year) {
				// An empty startDate means nothing is selected yet; taps on grey cells never reach
				// here because their month differs.
				if (tsf.startDate.equals("")) { 
					// first date selected
					tsf.startDate = date_month_year;
					selectDate(selectedCalendar);
					tsf.showEndDayTip();
				} else if (tsf.endDate.equals("")) { 
					// second date selected
					tsf.endDate = date_month_year;
					
					// second date must be greater than the first
					Calendar startDate = tsf.parseStartDate();
					Calendar endDate = tsf.parseEndDate();
					
					// before() is strict, so a one-day period with equal start and end is
					// accepted. A reversed pick clears only endDate and keeps startDate.
					if (endDate.before(startDate)) {
						tsf.endDate = "";
						Toast.makeText(this.context, "End date needs to be after start date", Toast.LENGTH_LONG)
							.show();
					} else {
						selectDate(selectedCalendar);
						// The previous period is recorded only after a valid start and end pair.
						tsf.prevStartDate = tsf.startDate;
						tsf.prevEndDate = tsf.endDate;
						tsf.loadPeriodReports();
					}
				} else { 
					// Both dates selected, select new date for start date
					tsf.startDate = date_month_year;
					// A third tap starts a new period, so the old end is dropped.
					tsf.endDate = "";
					selectDate(selectedCalendar);
					tsf.showEndDayTip();
				}
			} 
			
		} catch (Exception ex) {
			Toast.makeText(this.context, new StringBuilder("Sorry, there was a problem: ").append(ex.getMessage()).toString(), Toast.LENGTH_LONG)
			.show();
		}
	}
	
	/**
	 * pageMonth is stored 1-based, matching this adapter's month argument.
	 */
	void selectDate(Calendar c) {
		TimeSheetsFragment tsf;
		if (context instanceof WhiteGloveActivity) {
			tsf = ((WhiteGloveActivity)context).timesheetFragment;
		} else { 
			tsf = ((TimesheetWhosWorkingActivity)context).whosWorkingFragment;
		}
		tsf.pageYear = c.get(Calendar.YEAR);
		tsf.pageMonth = c.get(Calendar.MONTH)+1;
		tsf.pageDay = c.get(Calendar.DAY_OF_MONTH);
		tsf.updateDateHeader();

		// Cell colours are set only in the constructor, so the grid is rebuilt to show the new
		// selection.
		tsf.rebuildCalendarGrid();
	}
}
