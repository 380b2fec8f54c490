/*
 * Shows day and week worked time as two progress wheels, each filled as a share of a daily or
 * weekly limit from settings and labeled in hours and minutes. onCreate wires the rounding
 * checkbox and starts HoursSummaryTask; the refresh menu item and saveRoundedOptionAndRefresh each
 * start a fresh task. showSummary renders a TimeStatus into the wheels, a timestamp note and the
 * rounding panel. All durations are handled as milliseconds.
 */
package com.bridabex.whiteglove.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import app.common.ui.util.ActivityHelper;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.logic.TimeStatus;
import com.bridabex.whiteglove.bl.tasks.HoursSummaryTask;
import com.bridabex.whiteglove.ui.customcontrols.ProgressWheel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HoursSummaryActivity extends MainActivity {
    /**
     * Looked up in onCreate; showSummary sets its checked state whenever rounding is configured,
     * so it must be assigned before showSummary runs.
     */
    CheckBox roundedCheckBox;
    /**
     * Both wheels follow the same steps: sum regular, double-time and overtime, choose a color,
     * then show progress and text against a limit.
     */
    public void showSummary(TimeStatus status){
        ProgressWheel pw_spinner_day = (ProgressWheel) findViewById(R.id.pw_spinner_day);

        long regularTime = status.regularDay;
        long doubleTime = status.doubleTimeDay;
        long overtimeTime = status.overtimeDay;

        long currentValue = regularTime + doubleTime + overtimeTime;

        // The day wheel turns red as soon as any double time or overtime is present, even when the
        // day total is still below the limit.
        if(doubleTime > 0 || overtimeTime > 0) {
            pw_spinner_day.setBarColor(Color.RED);
            pw_spinner_day.setRimColor(Color.RED);
            pw_spinner_day.startSpinning();
        }else {
            pw_spinner_day.setBarColor(Color.parseColor("#19198c"));
            pw_spinner_day.setRimColor(Color.parseColor("#19198c"));
            pw_spinner_day.startSpinning();
        }

        // Settings give the limit in hours, e.g. 8.5 becomes 8.5 × 3,600,000 = 30,600,000 ms. A
        // zero limit falls back to 8 hours, which also keeps the progress division off zero.
        long maxValue = (long)(settings.getMaxOvertimeHours() * 60 * 60 * 1000);
        if(maxValue == 0)
            maxValue = 1000 * 60 * 60 * 8;

        // Splits milliseconds into whole hours and leftover minutes: 30,600,000 ms gives hrs 8 and
        // min 30, shown as "8 hrs 30 mins", while exactly 8 hours shows "8 hrs".
        long min1 = (currentValue % (1000 * 60 * 60)) / (1000 * 60);
        long hrs1 = currentValue / (1000 * 60 * 60);
        long min2 = (maxValue % (1000 * 60 * 60)) / (1000 * 60);
        long hrs2 = maxValue / (1000 * 60 * 60);

        String currentValueText = min1 == 0 ? (hrs1 + " hrs") : (hrs1 + " hrs " + min1 + " mins");
        String maxValueText = min2 == 0 ? (hrs2 + " hrs") : (hrs2 + " hrs " + min2 + " mins");

        // Progress is in degrees of a full circle: 4 h against an 8 h limit gives 14,400,000 × 360
        // / 28,800,000 = 180; totals above the limit give values over 360.
        pw_spinner_day.setProgress((int)(currentValue * 360 / maxValue));
        pw_spinner_day.setText("DAY TOTAL\n\n " + currentValueText + "\n\nof " + maxValueText);

        ProgressWheel pw_spinner_week = (ProgressWheel) findViewById(R.id.pw_spinner_week);

        currentValue = status.regularWeek + status.doubleTimeWeek + status.overtimeWeek;

        // The week limit uses the same hours-to-milliseconds conversion and falls back to 40 hours
        // (144,000,000 ms) when zero.
        maxValue = (long)(settings.getMaxOvertimeHoursWeek() * 60 * 60 * 1000);
        if(maxValue == 0)
            maxValue = 1000 * 60 * 60 * 40;

        // Unlike the day wheel, the week wheel turns red only when the total exceeds the limit,
        // not merely because overtime exists.
        if(currentValue > maxValue) {
            pw_spinner_week.setBarColor(Color.RED);
            pw_spinner_week.setRimColor(Color.RED);
            pw_spinner_week.startSpinning();
        }
        else {
            pw_spinner_week.setBarColor(Color.parseColor("#19198c"));
            pw_spinner_week.setRimColor(Color.parseColor("#19198c"));
            pw_spinner_week.startSpinning();
        }

        min1 = (currentValue % (1000 * 60 * 60)) / (1000 * 60);
        hrs1 = currentValue / (1000 * 60 * 60);

        min2 = (maxValue % (1000 * 60 * 60)) / (1000 * 60);
        hrs2 = maxValue / (1000 * 60 * 60);

        currentValueText = min1 == 0 ? (hrs1 + " hrs") : (hrs1 + " hrs " + min1 + " mins");
        maxValueText = min2 == 0 ? (hrs2 + " hrs") : (hrs2 + " hrs " + min2 + " mins");

        pw_spinner_week.setProgress((int)(currentValue * 360 / maxValue));
        pw_spinner_week.setText("WEEK TOTAL\n\n " + currentValueText + "\n\nof " + maxValueText);

        TextView overtimeNote = (TextView) findViewById(R.id.view_overtime_note);

        // Time of this render, formatted with the US locale as month/day/year and 24-hour time.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.US);
        String currentDateTime = sdf.format(new Date());

        overtimeNote.setText(Html.fromHtml(ActivityHelper.newBuilder("<i>* Values as of ").append(currentDateTime).append("</i>").toString()));

        // round says whether rounding is configured; roundUser is the user's stored choice once it
        // has been changed, otherwise the configured value.
        Boolean round = this.settings.getTimeSheetRoundOption();

        Boolean roundUser = this.settings.getTimeSheetRoundOptionUserModified()
                ? this.settings.getTimeSheetRoundOptionUser() : this.settings.getTimeSheetRoundOption();

        LinearLayout rounded_option = (LinearLayout) findViewById(R.id.view_rounded_option);
        TextView rounded_option_txt = (TextView) findViewById(R.id.view_rounded_option_txt);

        // The rounding panel appears only when rounding is configured, and then the checkbox
        // mirrors roundUser.
        if (round) {
            rounded_option.setVisibility(View.VISIBLE);
            rounded_option_txt.setText(this.getRoundingNote());
            this.roundedCheckBox.setChecked(roundUser);
        } else {
            rounded_option.setVisibility(View.GONE);
        }
    }
    /**
     * Starts a new HoursSummaryTask on each call; the view argument is not read, which is why the
     * other callers pass null.
     */
    public void btnRefresh_onClick(View v) {
        new HoursSummaryTask(this).execute();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hours_summary);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The checkbox is found and given its listener before the first task is started below.
        this.roundedCheckBox = (CheckBox) findViewById(R.id.chkRoundedOption);
        this.roundedCheckBox.setOnClickListener(new HoursSummaryCheckListener(this));

        new HoursSummaryTask(this).execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.hours_summary, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Refresh reruns the summary task; the home arrow simply closes this activity.
            case R.id.action_refresh:
                btnRefresh_onClick(null);
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Marks the rounding choice as user-modified before storing it, so the next showSummary
     * prefers this value, then reruns the task.
     */
    public void saveRoundedOptionAndRefresh(Boolean userConfig){
        this.settings.setTimeSheetRoundOptionUserModified(true);
        this.settings.setTimeSheetRoundOptionUser(userConfig);

        this.btnRefresh_onClick(null);
    }

    /**
     * Builds the text for the rounding panel, inserting the configured rounding step in minutes.
     */
    public String getRoundingNote(){
        return "Your total hours are configured to be rounded to the nearest " + this.settings.getTimeSheetRoundMinutes() + " minutes by your DA. " +
                        "Tap the checkbox below to toggle between real total and rounded total.";
    }
}
