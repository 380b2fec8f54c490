/*
 * Binds each TimeReport to a list row showing its date and its regular, overtime and double-time
 * durations. The row flagged first shows the header. The row flagged last shows the footer: totals
 * summed over every entry, a manual-entry note from the screen, and, in weekly view, submit and
 * add-time-off buttons when allowed. In weekly view each row gets a GoToDayClickListener, and an
 * optional rounding checkbox reports changes to the screen through RoundedOptionListener. Settings
 * and the screen's selected id are read once in the constructor.
 */
package com.bridabex.whiteglove.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.logic.TimeReport;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;
import com.bridabex.whiteglove.ui.TimeSheetsFragment;
import com.bridabex.whiteglove.ui.TimesheetWhosWorkingActivity;
import com.bridabex.whiteglove.ui.WhiteGloveActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

// Binds time report rows, with their period header and totals footer, to list items

public class TimesheetHost extends ArrayAdapter<TimeReport> {
	Context context;
	List<TimeReport> entries;
	int resourceId = 0;
	/**
	 * True for the period view, false for the weekly view; this chooses the date format and
	 * decides whether rows are clickable and footer buttons can appear.
	 */
	Boolean periodView;
	TimeSheetsFragment screen;
	/**
	 * The id selected on the screen when the adapter was built; -1 counts as no selection in
	 * getView's button check.
	 */
	int screenIndex;
	/**
	 * The signed-in user's id from settings, compared with screenIndex.
	 */
	int currentIndex;
	/**
	 * Set from the supervisor setting; it decides whether screenIndex limits the footer buttons.
	 */
	Boolean isCurrent;
	WhiteGlovePreferences settings;
	Boolean roundedEnabled = false;
	/**
	 * Initial checkbox state: the user's own choice once they have changed it, otherwise the
	 * configured default.
	 */
	Boolean roundedChecked = false;

	public TimesheetHost(Context context, int resource, List<TimeReport> entries, Boolean isPeriod) {
		super(context, resource, entries);
		this.resourceId = resource;
		this.context = context;
		this.entries = entries;
		this.periodView = isPeriod;

		// The context must be a WhiteGloveActivity or a TimesheetWhosWorkingActivity, since any
		// other type fails the else cast; the fragment must already exist because its selectedFcId
		// is read next.
		if (context instanceof WhiteGloveActivity) {
			this.screen = ((WhiteGloveActivity) context).timesheetFragment;
		} else {
			this.screen = ((TimesheetWhosWorkingActivity) context).whosWorkingFragment;
		}

		this.screenIndex = screen.selectedFcId;

		this.settings = WhiteGlovePreferences.getInstance(context.getApplicationContext());
		this.currentIndex = settings.getFcId();
		this.isCurrent = settings.getIsSupervisor();
		this.roundedEnabled = settings.getTimeSheetRoundOption();
		if (settings.getTimeSheetRoundOptionUserModified()) {
			this.roundedChecked = settings.getTimeSheetRoundOptionUser();
		} else {
			this.roundedChecked = settings.getTimeSheetRoundOption();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TimeReport item = entries.get(position);
		View row = convertView;

		// dateKey values are stored as yyyy-MM-dd; this format parses them and is also handed to
		// the click listeners.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

		if (row == null) {
			row = ((Activity) this.context).getLayoutInflater().inflate(this.resourceId, parent, false);
		}

		if (!this.periodView) {
			LinearLayout mainLayout = (LinearLayout) row.findViewById(R.id.view_main_weekly);
			mainLayout.setClickable(true);
			// Only weekly rows respond to taps; period rows get no listener here.
			mainLayout.setOnClickListener(new GoToDayClickListener(this, sdf, item));
		}

		SimpleDateFormat sdd;

		// Weekly labels omit the year and period labels include it.
		if (!this.periodView) {
			sdd = new SimpleDateFormat("EEE, MMM dd", Locale.US);
		} else {
			sdd = new SimpleDateFormat("EEE, MMM dd yyyy", Locale.US);
		}

		TextView dateText = (TextView) row.findViewById(R.id.view_date_txt);
		TextView regularText = (TextView) row.findViewById(R.id.view_reg_txt_weekly);
		// dtText is bound to the overtime view and otText to the double-time view, and the lines
		// below fill each with the matching total.
		TextView dtText = (TextView) row.findViewById(R.id.view_ot_txt_weekly);
		TextView otText = (TextView) row.findViewById(R.id.view_dt_txt_weekly);
		TextView totalDateTxt= (TextView) row.findViewById(R.id.view_total_weekly_date_txt);
		LinearLayout headerRow = (LinearLayout) row.findViewById(R.id.view_header_weekly);
		LinearLayout footerRow = (LinearLayout) row.findViewById(R.id.view_footer_weekly);
		LinearLayout roundedRow = (LinearLayout) row.findViewById(R.id.view_rounded_option);
		TextView roundedTxt = (TextView) row.findViewById(R.id.view_rounded_option_txt);
		CheckBox roundedChk = (CheckBox) row.findViewById(R.id.chkRoundedOption);
		TextView regTotalTxt = (TextView) row.findViewById(R.id.view_reg_total_weekly_txt);
		TextView otTotalTxt = (TextView) row.findViewById(R.id.view_ot_total_weekly_txt);
		TextView dtTotalTxt = (TextView) row.findViewById(R.id.view_dt_total_weekly_txt);
		TextView weeklyTotalTxt = (TextView) row.findViewById(R.id.view_total_weekly_txt);
		TextView overtimeNotesTxt = (TextView) row.findViewById(R.id.view_overtime_note_week);
		TextView periodTitleTxt = (TextView) row.findViewById(R.id.view_total_weekly_title_text);
		Button btnSubmit = (Button) row.findViewById(R.id.btnSumbit);
		Button btnAddTimeOff = (Button) row.findViewById(R.id.btnAddTimeOff);

		// formatting date labels for indiv cells (days)
		try {
			// A dateKey that doesn't parse leaves the label as it was.
			Date dt = sdf.parse(item.dateKey);
			String dateString = sdd.format(dt);
			dateText.setText(dateString);
		} catch (ParseException ex) {

		}

		// A zero duration shows as blank rather than as a formatted zero.
		regularText.setText(item.totalRegular == 0L ? "" : item.formatDuration(item.totalRegular));
		dtText.setText(item.totalOvertime == 0L ? "" : item.formatDuration(item.totalOvertime));
		otText.setText(item.totalDoubleTime == 0L ? "" : item.formatDuration(item.totalDoubleTime));
		// The day total sums the three durations and is also blank when zero.
		totalDateTxt.setText((item.totalRegular + item.totalOvertime + item.totalDoubleTime) == 0L ? "" : item.formatDuration((item.totalRegular + item.totalOvertime + item.totalDoubleTime)));

		Boolean showMenu = false;

		// Non-supervisors always get the buttons; supervisors get them only when nothing is
		// selected (-1) or the selection is their own id.
		if (isCurrent == false) {
			showMenu = true;
		} else {
			if (screenIndex == -1 || screenIndex == currentIndex) {
				showMenu = true;
			}
		}

		// Footer items
		if (item.last) {
			// Period view never shows submit or add-time-off, and the listeners are cleared too,
			// so a recycled row can't fire them.
			if (periodView) {
				periodTitleTxt.setText("Period Total");
				btnSubmit.setVisibility(View.GONE);
				btnSubmit.setOnClickListener(null);
				btnAddTimeOff.setVisibility(View.GONE);
				btnAddTimeOff.setOnClickListener(null);
			} else {
				if (showMenu) {
					periodTitleTxt.setText("Weekly Total");
					btnSubmit.setVisibility(View.VISIBLE);
					btnSubmit.setOnClickListener(new SubmitTimesheetClickListener(this, sdf));
					btnAddTimeOff.setVisibility(View.VISIBLE);
					btnAddTimeOff.setOnClickListener(new AddTimeOffWeekClickListener(this));
				} else {
					btnSubmit.setVisibility(View.GONE);
					btnSubmit.setOnClickListener(null);
					btnAddTimeOff.setVisibility(View.GONE);
					btnAddTimeOff.setOnClickListener(null);
				}
			}
			
			// For example, regular values of 3, 4 and 5 across the entries give regTotal 12,
			// whatever row is flagged last.
			long regTotal = 0L;
			long otTotal = 0L;
			long dtTotal = 0L;

			// Loop through all days to compute row totals
			for (TimeReport period : this.entries) {
				regTotal += period.totalRegular;
				otTotal += period.totalOvertime;
				dtTotal += period.totalDoubleTime;
			}

			regTotalTxt.setText(regTotal == 0L ? "" : item.formatDuration(regTotal));
			otTotalTxt.setText(otTotal == 0L ? "" : item.formatDuration(otTotal));
			dtTotalTxt.setText(dtTotal == 0L ? "" : item.formatDuration(dtTotal));
			weeklyTotalTxt.setText((regTotal + otTotal + dtTotal) == 0L ? "" : item.formatDuration(regTotal + otTotal + dtTotal));
			// The screen supplies the note text, which is wrapped in italics and rendered as HTML.
			overtimeNotesTxt.setText(Html.fromHtml("<i>" + screen.getManualEntryNote() + "</i>"));
			// Expose footer row
			footerRow.setVisibility(View.VISIBLE);
			// Display option for editing and viewing timesheet as rounded if configured
			if (roundedEnabled) {
				// The checkbox starts from the state chosen in the constructor, and each click
				// goes to the screen through RoundedOptionListener.
				roundedRow.setVisibility(View.VISIBLE);
				roundedTxt.setText(screen.getRoundingNote());
				roundedChk.setChecked(roundedChecked);
				roundedChk.setOnClickListener(new RoundedOptionListener(this, roundedChk));	
			} else {
				roundedRow.setVisibility(View.GONE);
			}
		} else {
			// Hide footer row if not last day in period
			footerRow.setVisibility(View.GONE);
		}

		// A row can be both first and last, and then it shows both header and footer.
		if (item.first) {
			// Expose header row
			headerRow.setVisibility(View.VISIBLE);
		} else {
			// Hide header row
			headerRow.setVisibility(View.GONE);
		}

		return row;
	}
}
