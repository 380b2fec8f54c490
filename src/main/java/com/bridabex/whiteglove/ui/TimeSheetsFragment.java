/*
 * Drives the time-sheet screen: it clocks the workday in and out with lunch and break pauses, and
 * it browses time reports by day, by week or over a user-chosen period. Clock buttons start chains
 * of startActivityForResult screens. onActivityResult maps each request code either to a
 * ClockEventTask or to the next screen, and updateButtons works out the button state from
 * preferences and MainActivity's timerManager. Report browsing keeps the current date in
 * month/day/year, the period range in the startDate/endDate strings and the chosen consultant ids,
 * and it loads data through TimeReportTask. showDayPager, setupWeeklyPager, showPeriodReport and
 * setBcList then fill the views. Many steps cast getActivity() to MainActivity and share its
 * chronometers and fields, so the host activity has to be a MainActivity.
 */
package com.bridabex.whiteglove.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.Time;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.crashlytics.android.Crashlytics;
import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.WhiteGloveApp;
import com.bridabex.whiteglove.logic.Activity2;
import com.bridabex.whiteglove.logic.FieldConsultant;
import com.bridabex.whiteglove.logic.InspectionCalendar;
import com.bridabex.whiteglove.logic.JsonCache;
import com.bridabex.whiteglove.logic.SessionManager;
import com.bridabex.whiteglove.logic.Store2;
import com.bridabex.whiteglove.logic.StoreProfileSyncer;
import com.bridabex.whiteglove.logic.TimeReport;
import com.bridabex.whiteglove.logic.TimeTrackEntry;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;
import com.bridabex.whiteglove.bl.services.GetStoresWithPreEvalMessageService;
import com.bridabex.whiteglove.bl.services.WakefulIntentService;
import com.bridabex.whiteglove.bl.tasks.AvailableActivitiesTask;
import com.bridabex.whiteglove.bl.tasks.ClockEventTask;
import com.bridabex.whiteglove.bl.tasks.EmailTimesheetLogTask;
import com.bridabex.whiteglove.bl.tasks.ManualLookupTask;
import com.bridabex.whiteglove.bl.tasks.SendChecklistTask;
import com.bridabex.whiteglove.bl.tasks.SendSignatureLogAltTask;
import com.bridabex.whiteglove.bl.tasks.SendSignatureLogTask;
import com.bridabex.whiteglove.bl.tasks.SendTimesheetLogTask;
import com.bridabex.whiteglove.bl.tasks.TimeReportTask;
import com.bridabex.whiteglove.database.AvailableActivityStore;
import com.bridabex.whiteglove.ui.adapters.PeriodCalendarAdapter;
import com.bridabex.whiteglove.ui.adapters.DayPagerAdapter;
import com.bridabex.whiteglove.ui.adapters.TimesheetHost;
import com.bridabex.whiteglove.ui.adapters.TimeReportWeekPagerAdapter;
import com.bridabex.whiteglove.ui.customcontrols.BoundDetectViewPager;
import com.bridabex.whiteglove.ui.customcontrols.CustomChronometer;

import app.common.ui.util.ActivityHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimeSheetsFragment extends Fragment implements GestureOverlayView.OnGesturePerformedListener, BoundDetectViewPager.PageBoundaryListener {

    /**
     * Tag passed to Crashlytics.log in onActivityChanged.
     */
    private static String TAG = "fd";
    BoundDetectViewPager dailyPager;
    LinearLayout bcLayoutDay;
    LinearLayout bcLayoutPeriod;
    BoundDetectViewPager weeklyPager;
    /**
     * Snapshot of month, day and year. backupDate writes it and restoreDate reads it back; the
     * month is 1-based, like the live field.
     */
    int savedMonth;
    /**
     * Set once onWhosWorkingOrPeriod has done its first loadDayReports; later calls reset the tabs
     * and refresh instead of loading again.
     */
    Boolean weeklyLoaded = false;
    int savedDay;
    int savedYear;
    /**
     * Consultant id for day and week reports. It starts as the user's own id from preferences, and
     * restoreDate puts backupFcId back into it.
     */
    public int selectedFcId = -1;
    int backupFcId = -1;

    /**
     * Consultant id for period reports, kept apart from selectedFcId so the period tab can show a
     * different consultant; resolveSelectedFcId(true) returns it.
     */
    int periodFcId = -1;
    int backupPeriodFcId = -1;
    /**
     * Set true by onResume; onPrepareOptionsMenu passes it on to setUserVisibleHint.
     */
    Boolean resumed = false;
    LinearLayout hoursWorkedLayout;
    TextView unsupportedPlanText;
    List<FieldConsultant> bcList = new ArrayList<FieldConsultant>();
    /**
     * Month, day and year shown by the period calendar grid, with a 1-based month. Swipe gestures
     * move this page a month at a time without touching month/day/year.
     */
    public int pageMonth;
    public int pageDay;
    public int pageYear;
    /**
     * Consultant id from the fragment arguments. With -1, setUserVisibleHint falls back to the
     * user's own id when fromWhosWorking is set.
     */
    int fcIdArg = -1;
    View rootView;
    Boolean fromWhosWorking = false;
    /**
     * Makes onPrepareOptionsMenu skip its menu-visibility logic on its first call.
     */
    Boolean firstPrepare = true;
    /**
     * Lets the fromWhosWorking jump in setUserVisibleHint run only on the first visible hint.
     */
    Boolean firstVisible = true;
    MenuItem refreshItem;
    MenuItem emailItem;
    public TimeReport reportData;
    Button startDayButton;
    Button endDayButton;
    Button lunchButton;
    Button breakButton;
    Button whosWorkingButton;
    TextView bcTextDay;
    TextView bcTextPeriod;
    CustomChronometer hoursChronometer;
    ViewFlipper timesheetFlipper;
    ViewFlipper timeReportFlipper;
    ViewFlipper periodFlipper;
    DatePickerDialog datePicker;
    /**
     * Current report date. The month is 1-based here, so each Calendar.set subtracts 1 and each
     * read from Calendar.MONTH adds 1 back.
     */
    int month;
    int day;
    int year;
    /**
     * Day keys of every week in reportData.periods joined into one list, each "day|month|year"
     * with a 1-based month; a key's index here is its daily pager position.
     */
    List<String> dateKeys = new ArrayList<String>();
    Button dayTabButton;
    Button weekTabButton;
    Button periodTabButton;
    GestureLibrary gestureLibrary;
    /**
     * Period range as it was before the last nextDay, previousDay or refreshReports, put back by
     * restoreDate.
     */
    public String prevStartDate = "";
    public String prevEndDate = "";
    Boolean dialogPending = false;
    TextView headerDate;
    /**
     * Period range as "day-month-year" with Calendar's 0-based month. For example, "5-0-y" is
     * January 5 and loadPeriodReports sends month 1 for it. An empty string means no period is
     * chosen yet, and showPeriodReport then returns early.
     */
    public String startDate = "";
    public String endDate = "";
    /**
     * The same listener goes into every DatePickerDialog this fragment creates. The dialog is
     * recreated with it each time the date changes, so it opens on the current date.
     */
    private DatePickerDialog.OnDateSetListener dateListener =
            new TimeSheetDateSetListener(this);

    /**
     * Stores both values in the arguments Bundle, which onCreate reads back; an fcId of -1 makes
     * setUserVisibleHint use the user's own id.
     */
    public static TimeSheetsFragment newInstance(Boolean fromWhosWorking, int fcId) {
        TimeSheetsFragment fragment = new TimeSheetsFragment();
        Bundle args = new Bundle();
        args.putBoolean("fromWhosWorking", fromWhosWorking);
        args.putInt("fcId", fcId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Copies the current date into the saved fields so restoreDate can return to it. onCreateView
     * and setDateFromKey call it.
     */
    public void backupDate() {

        savedMonth = month;
        savedDay = day;
        savedYear = year;

    }

    /**
     * Shows the stored previous-workday hours after a fixed prefix; endWork writes the same form
     * of text straight from the chronometer when a day ends.
     */
    void updatePreviousHours() {
        TextView txResumeHours;
        txResumeHours = (TextView) rootView.findViewById(R.id.txtPreviousElapsedTime);
        txResumeHours.setText(ActivityHelper.newBuilder("Previous work hours: ").append(WhiteGlovePreferences.getInstance(getActivity()).getPreviousWorkdayHours()).toString());
    }

    /**
     * Wires each clickable view to a small listener object that holds this fragment. The button
     * fields must already be looked up, so this runs near the end of onCreateView.
     */
    void setListeners() {
        rootView.findViewById(R.id.hoursWorkedLayout).setOnClickListener(new DialogHostClickListener(this));

        rootView.findViewById(R.id.txtPreviousElapsedTime).setOnClickListener(new ActionActivityClickListener(this));

        startDayButton.setOnClickListener(new ActionActivityMenuClickListener(this));
        lunchButton.setOnClickListener(new TimeSheetsLunchClickListener(this));
        breakButton.setOnClickListener(new TimeSheetsButtonClickListener(this));
        endDayButton.setOnClickListener(new TimeSheetsAddEntryClickListener(this));
        rootView.findViewById(R.id.btnTimeReports).setOnClickListener(new TimeSheetsWhosWorkingOrPeriodClickListener(this));

        whosWorkingButton.setOnClickListener(new TimeSheetsWhosWorkingClickListener(this));

        rootView.findViewById(R.id.view_headerDate).setOnClickListener(new TimeSheetsDateHeaderClickListener(this));

        dayTabButton.setOnClickListener(new TimeSheetsDayTabClickListener(this));
        weekTabButton.setOnClickListener(new TimeSheetsWeekTabClickListener(this));
        periodTabButton.setOnClickListener(new FdHClickListener(this));

        rootView.findViewById(R.id.btnBCText).setOnClickListener(new FdBreakClickListener(this));
        rootView.findViewById(R.id.btnPrev).setOnClickListener(new FdKClickListener(this));
        rootView.findViewById(R.id.btnNext).setOnClickListener(new FormClickListener(this));

        rootView.findViewById(R.id.view_headerMonthDay).setOnClickListener(new FormDateHeaderClickListener(this));
        rootView.findViewById(R.id.btnPrevWeekly).setOnClickListener(new PrevWeeklyClickListener(this));
        rootView.findViewById(R.id.btnNextWeekly).setOnClickListener(new NextWeeklyClickListener(this));

        rootView.findViewById(R.id.view_headerMonthDayWeekly).setOnClickListener(new WeeklyHeaderClickListener(this));

        rootView.findViewById(R.id.btnBCText_period).setOnClickListener(new FormBarcodeClickListener(this));
        rootView.findViewById(R.id.btnPrevPeriod).setOnClickListener(new FormCheckClickListener(this));
        rootView.findViewById(R.id.btnNextPeriod).setOnClickListener(new FormNextDayClickListener(this));
    }

    /* 표 옮기는 함수 */
    void scrollWeeklyToCurrent() {
        // The weekly pager page for a week key k is k - 1, because updateWeeklyHeader reads
        // periods.get(page + 1); pos is used as such a key.
        InspectionCalendar cal = new InspectionCalendar();
        cal.weeks = reportData.periods;

        // Same "day|month|year" key form as dateKeys, with the 1-based month and no zero padding.
        String currentDateStr = day + "|" + month + "|" + year;

        int pos = cal.findWeekIndex(currentDateStr);
        weeklyPager.setCurrentItem(pos - 1);
    }

    /*일 시작*/
    public void startWork() {
        // One timestamp is shared by the fragment chronometer and both MainActivity chronometers,
        // so they all count from the same instant.
        long now = System.currentTimeMillis();

        hoursChronometer.setBaseMillis(now);
        ((MainActivity) getActivity()).hoursChrono.setBaseMillis(now);
        ((MainActivity) getActivity()).hoursDayChrono.setBaseMillis(now);
        ((MainActivity) getActivity()).timerManager.startWorkday(now);
        ((MainActivity) getActivity()).hoursCountdownChrono.setBase(((MainActivity) getActivity()).timerManager.getOverTimeEndMillis(((MainActivity) getActivity()).hoursCountdownChrono));
        // The countdown base is read from timerManager after startWorkday(now) has been recorded;
        // only then do all four timers start ticking.
        hoursChronometer.startTicking();
        ((MainActivity) getActivity()).hoursChrono.startTicking();
        ((MainActivity) getActivity()).hoursDayChrono.startTicking();
        ((MainActivity) getActivity()).hoursCountdownChrono.start();
        ((MainActivity) getActivity()).headerActivityText.setText(((MainActivity) getActivity()).timerManager.buildWorkdayLabel("", ""));
        ((MainActivity) getActivity()).headerLayout.setVisibility(View.VISIBLE);

        Toast.makeText(getActivity(), "Work started", Toast.LENGTH_SHORT).show();
        // updateButtons then works out labels and enabled states again from the tracking
        // preference and timerManager.
        updateButtons();

        // Ends by offering the eval for the store of the chosen activity, if one is set.
        openSelectedEval();
    }

    /* 휴식 전환*/
    public void toggleBreak() {
        // The break button's label doubles as state. updateButtons sets "Resume" only while
        // timerManager reports a break, so this branch ends the break.
        if (breakButton.getText().toString().equals("Resume")) {
            resumeWork();
            updateButtons();
        } else {

            // Every timer is stopped first, so the texts handed to startWorkBreak are the frozen
            // elapsed values of the day and activity chronometers.
            hoursChronometer.stopTicking();
            ((MainActivity) getActivity()).hoursChrono.stopTicking();
            ((MainActivity) getActivity()).hoursDayChrono.stopTicking();
            ((MainActivity) getActivity()).hoursCountdownChrono.stop();
            ((MainActivity) getActivity()).timerManager.startWorkBreak((String) hoursChronometer.getText(), (String) ((MainActivity) getActivity()).hoursChrono.getText(), "BREAK");
            ((MainActivity) getActivity()).openBreakTimer();
        }
    }

    /* 현재 날짜 설정*/
    void setDateFromKey(String key) {
        // The key is "day|month|year" with a 1-based month; "4|3|y" sets day 4 and month 3. The
        // picker gets month - 1 because DatePickerDialog months are 0-based.
        day = Integer.valueOf(key.split("\\|")[0]);
        month = Integer.valueOf(key.split("\\|")[1]);
        year = Integer.valueOf(key.split("\\|")[2]);
        // The new date is backed up here, so a later restoreDate comes back to this date and not
        // to an earlier one.
        this.backupDate();
        updateMonthHeader();
        datePicker = new DatePickerDialog(getActivity(), dateListener, year, month - 1, day);
    }

    /* BC 선택 함수 */
    public void btnBC_onClick(View v) {
        // bcList only gains entries through setBcList, so an empty list means no report has loaded
        // a consultant list yet.
        if (bcList.size() == 0) {
            ActivityHelper.showMessage(this,
                    "Please retrieve a Time Report first by tapping the Refresh button on the Day View",
                    Toast.LENGTH_LONG);
            return;
        }

        // Each consultant is shown through its toString in a plain dialog list; the tapped view v
        // goes to the choice listener too.
        ArrayAdapter<FieldConsultant> adapter = new ArrayAdapter<FieldConsultant>(getActivity(),
                android.R.layout.select_dialog_item);
        for (FieldConsultant fc : bcList) {
            adapter.add(fc);
        }

        new AlertDialog.Builder(getActivity())
                .setTitle("Select BC")
                .setAdapter(adapter, new BarcodeChoiceDialogListener(this, v))
                .show();
    }

    /*이메일 버튼 클릭 시*/
    public void btnEmail_onClick(View view) {
        // Only supervisors are stopped on an empty list; for non-supervisors
        // requestTimeSheetReport sends their email and ignores the consultant id.
        if (WhiteGlovePreferences.getInstance(getActivity()).getIsSupervisor() && bcList.size() == 0) {
            ActivityHelper.showMessage(this,
                    "Please retrieve a Time Report first by tapping the Refresh button",
                    Toast.LENGTH_LONG);
            return;
        }

        ((MainActivity) getActivity()).app.setSessions(bcList);

        // Dates go out as "MMM dd yyyy" in US English, the pattern requestTimeSheetReport parses
        // when the result returns as request 10.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy", Locale.US);
        // Child 2 of timeReportFlipper is the period tab, whose range comes from
        // startDate/endDate.
        if (timeReportFlipper.getDisplayedChild() == 2) {
            Calendar startCal = parseStartDate();
            Calendar endCal = parseEndDate();

            String stDate = sdf.format(startCal.getTime());
            String enDate = sdf.format(endCal.getTime());

            Intent intent = new Intent(getActivity(), SendTimeSheetLogActivity.class);
            intent.putExtra("timeSheetType", "Period Time Sheet Log");
            intent.putExtra("selectedFC", resolveSelectedFcId(false));
            intent.putExtra("periodStart",
                    stDate);
            intent.putExtra("periodEnd",
                    enDate);
            startActivityForResult(intent, 10);
        } else {
            // The day and week tabs both send the whole month of the current date, day 1 to its
            // last day; month 2 of a leap year gives 1 to 29.
            Calendar currentDateMinMonth = Calendar.getInstance();
            Calendar currentDatePlusMonth = Calendar.getInstance();
            currentDateMinMonth.set(year, month - 1, 1);
            int maxDay = currentDateMinMonth.getActualMaximum(Calendar.DAY_OF_MONTH);

            currentDatePlusMonth.set(year, month - 1, maxDay);
            String stDate = sdf.format(currentDateMinMonth.getTime());
            String enDate = sdf.format(currentDatePlusMonth.getTime());

            // The week and day cases differ only in the log type label; both use request code 10.
            if (timeReportFlipper.getDisplayedChild() == 1) {
                Intent intent = new Intent(getActivity(), SendTimeSheetLogActivity.class);
                intent.putExtra("timeSheetType", "Weekly Time Sheet Log");
                intent.putExtra("selectedFC", resolveSelectedFcId(false));
                intent.putExtra("periodStart",
                        stDate);
                intent.putExtra("periodEnd",
                        enDate);
                startActivityForResult(intent, 10);
            } else {
                Intent intent = new Intent(getActivity(), SendTimeSheetLogActivity.class);
                intent.putExtra("timeSheetType", "Daily Time Sheet Log");
                intent.putExtra("selectedFC", resolveSelectedFcId(false));
                intent.putExtra("periodStart",
                        stDate);
                intent.putExtra("periodEnd",
                        enDate);
                startActivityForResult(intent, 10);
            }
        }
    }

    /**
     * Finds the consultant whose id matches the day or period selection and shows its name. With
     * no match, or before setBcList, the label keeps its old text.
     */
    void refreshBcLabel(Boolean period) {
        if (bcList == null) return;
        for (FieldConsultant fc : bcList) {
            if (!period) {
                if (fc.fcId == selectedFcId) {
                    bcTextDay.setText(fc.fcName);
                    break;
                }
            } else {
                if (fc.fcId == periodFcId) {
                    bcTextPeriod.setText(fc.fcName);
                    break;
                }
            }
        }
    }

    public void showStartDayTip() {
        ActivityHelper.showMessage(this, "Tap start day", Toast.LENGTH_SHORT);
    }

    /**
     * Moves the period range forward by its own length plus one day, so the new range starts the
     * day after the old end. Example: the 1st to the 3rd gives a two-day difference; both ends
     * first move to the 3rd and 5th, then one more day to the 4th and 6th.
     */
    public void nextDay(View view) {
        Calendar startCal = parseStartDate();
        Calendar endCal = parseEndDate();

        long timeDifference = endCal.getTime().getTime() - startCal.getTime().getTime();

        startCal.setTimeInMillis(startCal.getTimeInMillis() + timeDifference);
        endCal.setTimeInMillis(endCal.getTimeInMillis() + timeDifference);

        startCal.add(Calendar.DAY_OF_MONTH, 1);
        endCal.add(Calendar.DAY_OF_MONTH, 1);

        // The old range is kept so restoreDate can undo the move.
        prevStartDate = startDate;
        prevEndDate = endDate;
        // Written back as "day-month-year" with Calendar's 0-based month, the form parseStartDate
        // and loadPeriodReports read.
        startDate = startCal.get(Calendar.DAY_OF_MONTH) + "-" + startCal.get(Calendar.MONTH) + "-" + startCal.get(Calendar.YEAR);
        endDate = endCal.get(Calendar.DAY_OF_MONTH) + "-" + endCal.get(Calendar.MONTH) + "-" + endCal.get(Calendar.YEAR);

        loadPeriodReports();
    }

    /*달력 그리기 */
    public void rebuildCalendarGrid() {
        // A new adapter is built from the page date every time, so the grid matches
        // pageMonth/pageYear after a swipe or tab change.
        PeriodCalendarAdapter adapter = new PeriodCalendarAdapter(getActivity(), pageMonth, pageYear, pageDay);
        GridView gridView = (GridView) rootView.findViewById(R.id.calendarGrid_timesheet);
        gridView.setAdapter(adapter);
    }

    /* 주별 보기 세팅*/
    public void setupWeeklyPager() {
        // Builds the week pages from reportData for the current month, then scrolls to the week
        // that holds the current date. updateWeeklyHeader comes after the scroll because it reads
        // the pager's current item.
        TimeReportWeekPagerAdapter adapter = new TimeReportWeekPagerAdapter(getActivity(), reportData, year, month);
        weeklyPager.setAdapter(adapter);
        scrollWeeklyToCurrent();
        updateWeeklyHeader();
        // The page listener is attached last, after the code-driven scroll.
        weeklyPager.setOnPageChangeListener(new PagerSelectionListener(this));
    }

    /*기간 별 보기*/
    public void onPeriodTabClick(View v) {
        // Supervisors see the period consultant chooser in place of the day one.
        if (WhiteGlovePreferences.getInstance(getActivity()).getIsSupervisor()) {
            bcLayoutDay.setVisibility(View.GONE);
            bcLayoutPeriod.setVisibility(View.VISIBLE);
        }

        // Tapping the period tab again while its report (child 1) is shown goes back to the
        // calendar (child 0). It clears the range, so a new start day has to be picked.
        if (timeReportFlipper.getDisplayedChild() == 2) {
            if (periodFlipper.getDisplayedChild() == 1) {
                startDate = "";
                endDate = "";
                periodFlipper.setDisplayedChild(0);
                rebuildCalendarGrid();
                showStartDayTip();
                refreshItem.setVisible(false);
                emailItem.setVisible(false);

                rootView.findViewById(R.id.viewTimeSheetContent).setBackgroundColor(Color.parseColor("#24415f"));
            }
            return;
        }

        // Otherwise the view switches to the period tab, and the header shows the calendar page
        // date, not the report date.
        timeReportFlipper.setDisplayedChild(2);
        weekTabButton.setSelected(false);
        dayTabButton.setSelected(false);
        periodTabButton.setSelected(true);


        updateDateHeader();


        // Child 0 is the picking calendar. No range exists there yet, so refresh and email are
        // hidden.
        if (periodFlipper.getDisplayedChild() == 0) {
            startDate = "";
            endDate = "";
            rebuildCalendarGrid();
            showStartDayTip();
            refreshItem.setVisible(false);
            emailItem.setVisible(false);

            rootView.findViewById(R.id.viewTimeSheetContent).setBackgroundColor(Color.parseColor("#24415f"));
        } else {
            refreshItem.setVisible(true);
            emailItem.setVisible(true);
            rootView.findViewById(R.id.viewTimeSheetContent).setBackgroundColor(Color.parseColor("#ffffff"));
        }
    }

    /**
     * Builds the note around the rounding minutes stored in preferences.
     */
    public String getRoundingNote() {
        return "Your total hours are configured to be rounded to the nearest " +
                WhiteGlovePreferences.getInstance(getActivity()).getTimeSheetRoundMinutes() +
                " minutes by your DA. Tap the checkbox below to toggle between real total and rounded total.";
    }

    /**
     * Mirror of nextDay: moves back by the range length plus one day. Example: the 4th to the 6th
     * has a two-day difference; both ends move to the 2nd and 4th, then one more day back to the
     * 1st and 3rd.
     */
    public void previousDay(View view) {
        Calendar startCal = parseStartDate();
        Calendar endCal = parseEndDate();

        long timeDifference = endCal.getTime().getTime() - startCal.getTime().getTime();

        startCal.setTimeInMillis(startCal.getTimeInMillis() - timeDifference);
        endCal.setTimeInMillis(endCal.getTimeInMillis() - timeDifference);
        startCal.add(Calendar.DAY_OF_MONTH, -1);
        endCal.add(Calendar.DAY_OF_MONTH, -1);

        prevStartDate = startDate;
        prevEndDate = endDate;
        startDate = startCal.get(Calendar.DAY_OF_MONTH) + "-" + startCal.get(Calendar.MONTH) + "-" + startCal.get(Calendar.YEAR);
        endDate = endCal.get(Calendar.DAY_OF_MONTH) + "-" + endCal.get(Calendar.MONTH) + "-" + endCal.get(Calendar.YEAR);

        loadPeriodReports();
    }

    /**
     * At the first loaded week the date moves back seven days and the whole month of that date is
     * loaded again; otherwise only the pager moves. Day 3 of month 3 becomes day 24 of month 2 in
     * a non-leap year.
     */
    public void previousWeek(View view) {
        if (weeklyPager.getCurrentItem() == 0) {
            Calendar cal = Calendar.getInstance();
            cal.clear();
            cal.set(year, month - 1, day);
            cal.add(Calendar.DAY_OF_MONTH, -7);

            year = cal.get(Calendar.YEAR);
            month = cal.get(Calendar.MONTH) + 1;
            day = cal.get(Calendar.DAY_OF_MONTH);

            loadDayReports();
        } else {
            weeklyPager.setCurrentItem(weeklyPager.getCurrentItem() - 1);
        }
    }

    /**
     * Requests every day of the current date's month for the day/week consultant; the last
     * argument is false here and true in loadPeriodReports. updateMonthHeader runs first so the
     * header and picker match the month being loaded.
     */
    public void loadDayReports() {
        updateMonthHeader();

        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, day);
        int maxDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        int selFcId = resolveSelectedFcId(false);
        new TimeReportTask(selFcId, getActivity(), 1, month, year, maxDay, month, year, false).execute();
    }

    /**
     * Both strings must be set, or Integer.valueOf fails. One is added to each month because the
     * strings hold Calendar's 0-based month, while TimeReportTask gets 1-based months, as
     * loadDayReports passes.
     */
    public void loadPeriodReports() {
        String[] startData = startDate.split("-");
        String[] endData = endDate.split("-");
        int selFcId = resolveSelectedFcId(true);
        new TimeReportTask(selFcId, getActivity(), Integer.valueOf(startData[0]), Integer.valueOf(startData[1]) + 1,
                Integer.valueOf(startData[2]), Integer.valueOf(endData[0]), Integer.valueOf(endData[1]) + 1,
                Integer.valueOf(endData[2]), true).execute();
    }

    /**
     * Builds a Calendar from endDate. clear() zeroes the time fields, so the start and end differ
     * by whole days. The month is used as is because it is already 0-based; "6-2-y" gives March 6
     * of y at midnight.
     */
    public Calendar parseEndDate() {
        String[] data = endDate.split("-");
        Calendar cal = Calendar.getInstance();
        cal.clear();

        cal.set(Calendar.DAY_OF_MONTH, Integer.valueOf(data[0]));
        cal.set(Calendar.MONTH, Integer.valueOf(data[1]));
        cal.set(Calendar.YEAR, Integer.valueOf(data[2]));

        return cal;
    }

    /**
     * Same parsing as parseEndDate, applied to startDate.
     */
    public Calendar parseStartDate() {
        String[] data = startDate.split("-");
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(Calendar.DAY_OF_MONTH, Integer.valueOf(data[0]));
        cal.set(Calendar.MONTH, Integer.valueOf(data[1]));
        cal.set(Calendar.YEAR, Integer.valueOf(data[2]));

        return cal;
    }

    /**
     * Opens the who's-working screen with no extras; onWhosWorkingOrPeriod opens a different
     * activity with the user's id.
     */
    public void openWhosWorking(View view) {
        startActivity(new Intent(getActivity(), WhosWorkingActivity.class));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lets onCreateOptionsMenu run so refreshItem and emailItem get set; many methods call
        // setVisible on them and need them non-null.
        setHasOptionsMenu(true);

    }

    /*새 액티비티에서 백 오페이션*/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request codes form chains. Codes 11 to 14 return from the special-criteria screen, 15 to
        // 18 from the missing-signature screen and 3 to 6 from the end-notes screen. Each chain
        // ends in a clock event or in the activity list.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Result of the notes screen started by case 1. The button labels pick the event:
                // end lunch, end break, start the workday, or switch activity.
                case 0:
                    if (lunchButton.getText().toString().equals("Resume")) {
                        new ClockEventTask(getActivity(), "LUNCH_SWITCH",
                                "END", WhiteGlovePreferences.getInstance(getActivity()).getTimeTrackIdLunch()).execute();
                    } else if (breakButton.getText().toString().equals("Resume")) {
                        new ClockEventTask(getActivity(), "BREAK_SWITCH",
                                "END", WhiteGlovePreferences.getInstance(getActivity()).getTimeTrackIdBreak()).execute();
                    } else if (startDayButton.getText().toString().equals(
                            getResources().getString(R.string.start_work_day_button))) {
                        new ClockEventTask(getActivity(), "ACTIVITY",
                                "START", -1L).execute();
                    } else {
                        new ClockEventTask(getActivity(), "SWITCH",
                                "START", -1L).execute();
                    }

                    break;
                case 1:
                    // Passes the store extra on to the notes screen, whose result comes back as
                    // case 0.
                    Intent intent = new Intent(getActivity(), TimeTrackNotesActivity.class);
                    intent.putExtra("store", data.getStringExtra("store"));
                    startActivityForResult(intent, 0);
                    break;

                // End notes for an activity change are done, so the activity choices for the next
                // one are shown.
                case 3:
                    loadActivityChoices();
                    break;
                // End notes for ending the workday are done; the ACTIVITY END event goes out with
                // the stored workday track id.
                case 4:
                    new ClockEventTask(getActivity(), "ACTIVITY",
                            "END", WhiteGlovePreferences.getInstance(getActivity()).getTimeTrackIdWorkday()).execute();
                    break;
                // Break start. Every START event here sends -1L as its id.
                case 5:
                    new ClockEventTask(getActivity(), "BREAK", "START", -1L).execute();
                    break;
                case 6:
                    new ClockEventTask(getActivity(), "LUNCH", "START", -1L).execute();
                    break;
                // Resuming from lunch or break ends it with the stored lunch or break track id.
                case 7:
                    new ClockEventTask(getActivity(), "LUNCH",
                            "END", WhiteGlovePreferences.getInstance(getActivity()).getTimeTrackIdLunch()).execute();
                    break;
                case 8:
                    new ClockEventTask(getActivity(), "BREAK",
                            "END", WhiteGlovePreferences.getInstance(getActivity()).getTimeTrackIdBreak()).execute();
                    break;
                // The manual add or time-off screens (request 9) changed data, so the reports are
                // loaded again.
                case 9:
                    refreshReports(null);
                    break;
                // Result of SendTimeSheetLogActivity, started by btnEmail_onClick; the dates come
                // back as "MMM dd yyyy" strings.
                case 10:

                    String timeSheetType = data.getStringExtra("timeSheetType");
                    String selectedStartDate =
                            data.getStringExtra("periodStart");
                    String selectedEndDate =
                            data.getStringExtra("periodEnd");
                    int fcId = data.getIntExtra("selectedFC", -1);
                    String signDate = data.getStringExtra("sigDate");
                    requestTimeSheetReport(fcId, timeSheetType, selectedStartDate, selectedEndDate, signDate);
                    break;
                // After the special-criteria screen: 11 ends the day, 12 changes activity, 13
                // starts lunch and 14 starts a break. Each has its own missing-signature and notes
                // codes.
                case 11:
                    routeToEvalOrNotes(data, 15, 4);
                    break;
                case 12:
                    routeToEvalOrNotes(data, 16, 3);
                    break;
                case 13:
                    routeToEvalOrNotes(data, 17, 6);
                    break;
                case 14:
                    routeToEvalOrNotes(data, 18, 5);
                    break;
                // After the missing-signature screen, go to end notes with the notes code of the
                // same chain, passing on the criteria and missing-signature extras.
                case 15:
                    launchEndNotes(data, 4);
                    break;
                case 16:
                    launchEndNotes(data, 3);
                    break;
                case 17:
                    launchEndNotes(data, 6);
                    break;
                case 18:
                    launchEndNotes(data, 5);
                    break;
                // New Activity chosen while on break (19) or lunch (20). The missing-signature
                // value is stored, an ACTIVITY END for the workday id is sent without a progress
                // display, and the activity list opens at once.
                case 19:
                case 20:

                    String missingEvalSig =
                            data.getStringExtra("missingEvalSig");

                    WhiteGlovePreferences.getInstance(getActivity()).setTimeTrackMissingSig(missingEvalSig);


                    ClockEventTask task = new ClockEventTask(getActivity(), "ACTIVITY",
                            "END", WhiteGlovePreferences.getInstance(getActivity()).getTimeTrackIdWorkday());
                    task.showProgress = false;
                    task.execute();


                    loadActivityChoices();
                    break;
            }
        } else {
            // Cancelled end-notes screens (3 to 6) drop the pending end mileage, notes, criteria
            // and missing-signature values, so they don't carry into the next event.
            if (requestCode == 3 ||
                    requestCode == 4 || requestCode == 6 ||
                    requestCode == 5) {
                WhiteGlovePreferences.getInstance(getActivity()).setTimeTrackEndMileage(-1F);

                WhiteGlovePreferences.getInstance(getActivity()).setTimeTrackEndNotes("");
                WhiteGlovePreferences.getInstance(getActivity()).setTimeTrackSpecialCriteria("");
                WhiteGlovePreferences.getInstance(getActivity()).setTimeTrackMissingSig("");
            } else if (requestCode == 7 ||
                    requestCode == 8 || requestCode == 11 ||
                    requestCode == 13 || requestCode == 12 ||
                    requestCode == 14 || requestCode == 15 ||
                    requestCode == 17 || requestCode == 16 ||
                    requestCode == 18 || requestCode == 19 ||
                    requestCode == 20 || requestCode == 10) {
                ((MainActivity) getActivity()).breakChecked = false;
            } else if (requestCode != 666) {
                // Any other cancelled code except 666 rolls back the pending activity selection
                // through resetActivityState.
                resetActivityState();
                ((MainActivity) getActivity()).breakChecked = false;
            } else {
                ((MainActivity) getActivity()).breakChecked = false;
            }
        }
    }

    /* fragment 생성시 파라미터 가져옴*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Needs the arguments set by newInstance, because getArguments() is null for a fragment
        // created without them.
        super.onCreate(savedInstanceState);
        fromWhosWorking = getArguments().getBoolean("fromWhosWorking");
        fcIdArg = getArguments().getInt("fcId", -1);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Keeps both items so other methods can show or hide them as the view changes.
        inflater.inflate(R.menu.timesheets, menu);
        refreshItem = menu.findItem(R.id.action_refresh);
        emailItem = menu.findItem(R.id.action_email);

    }

    /* main화면 생성 */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        // Looks up each view once and stores it in a field; nearly every other method relies on
        // these fields.
        rootView = inflater.inflate(R.layout.fragment_timesheets, group, false);
        reportData = new TimeReport(group.getContext());

        dayTabButton = (Button) rootView.findViewById(R.id.btnDay);
        weekTabButton = (Button) rootView.findViewById(R.id.btnWeek);
        periodTabButton = (Button) rootView.findViewById(R.id.btnPeriod);
        dailyPager = (BoundDetectViewPager) rootView.findViewById(R.id.viewDailyPager);
        dailyPager.setBoundaryListener(this);

        startDayButton = (Button) rootView.findViewById(R.id.btnStartWorkday);
        endDayButton = (Button) rootView.findViewById(R.id.btnEndWorkday);
        lunchButton = (Button) rootView.findViewById(R.id.btnLunch);
        breakButton = (Button) rootView.findViewById(R.id.btnBreak);
        bcTextDay = (TextView) rootView.findViewById(R.id.btnBCText);
        bcTextPeriod = (TextView) rootView.findViewById(R.id.btnBCText_period);
        bcTextDay.setBackgroundResource(R.drawable.textview_selector);
        bcTextPeriod.setBackgroundResource(R.drawable.textview_selector);
        unsupportedPlanText = (TextView) rootView.findViewById(R.id.unsupportedPlanText);
        bcLayoutDay = (LinearLayout) rootView.findViewById(R.id.chooseBC_layout);
        bcLayoutPeriod = (LinearLayout) rootView.findViewById(R.id.chooseBC_layout_period);
        // All four consultant ids start as the user's own id; supervisors can later change the day
        // and period ones separately.
        selectedFcId = WhiteGlovePreferences.getInstance(group.getContext()).getFcId();
        periodFcId = selectedFcId;
        backupFcId = selectedFcId;
        backupPeriodFcId = periodFcId;
        // The consultant choosers are for supervisors only.
        if (!WhiteGlovePreferences.getInstance(group.getContext()).getIsSupervisor()) {

            bcLayoutDay.setVisibility(View.GONE);
            bcLayoutPeriod.setVisibility(View.GONE);
        }

        whosWorkingButton = (Button) rootView.findViewById(R.id.btnWhosWorking);
        if (WhiteGlovePreferences.getInstance(group.getContext()).getIsSupervisor()) {
            whosWorkingButton.setVisibility(View.VISIBLE);
        } else {
            whosWorkingButton.setVisibility(View.GONE);
        }

        hoursWorkedLayout = (LinearLayout) rootView.findViewById(R.id.hoursWorkedLayout);
        hoursWorkedLayout.setClickable(true);

        headerDate = (TextView) rootView.findViewById(R.id.view_headerDate);
        timesheetFlipper = (ViewFlipper) rootView.findViewById(R.id.viewTimesheetFlip);
        timesheetFlipper.setDisplayedChild(0);

        weeklyPager = (BoundDetectViewPager) rootView.findViewById(R.id.viewWeeklyPager);
        weeklyPager.setBoundaryListener(this);

        timeReportFlipper = (ViewFlipper) rootView.findViewById(R.id.viewTimeReportFlip);
        timeReportFlipper.setDisplayedChild(0);

        hoursChronometer = (CustomChronometer) rootView.findViewById(R.id.hoursWorkedChrono);
        hoursChronometer.setText("00:00:00");
        // updateButtons casts getActivity() to MainActivity and reads its timerManager.
        updateButtons();

        // android.text.format.Time months are 0-based, so one is added to match the 1-based month
        // field.
        Time now = new Time();
        now.setToNow();

        month = now.month + 1;
        day = now.monthDay;
        year = now.year;

        // The calendar page starts on today as well.
        pageMonth = month;
        pageDay = day;
        pageYear = year;
        backupDate();
        datePicker = new DatePickerDialog(group.getContext(), dateListener, year, month - 1, day);
        dayTabButton.setSelected(true);
        periodFlipper = (ViewFlipper) rootView.findViewById(R.id.viewTimeReportPeriodFlip);
        timeReportFlipper.setDisplayedChild(0);

        // Loads the raw gesture set that onGesturePerformed matches swipes against; the
        // transparent colors keep the strokes invisible.
        gestureLibrary = GestureLibraries.fromRawResource(group.getContext(), R.raw.gestures);
        gestureLibrary.load();

        GestureOverlayView gestureView = (GestureOverlayView) rootView.findViewById(R.id.gestures_timesheet);
        gestureView.addOnGesturePerformedListener(this);
        gestureView.setGestureColor(Color.TRANSPARENT);
        gestureView.setUncertainGestureColor(Color.TRANSPARENT);

        setListeners();

        // When opened with fromWhosWorking, the report view (flipper child 1) shows at once
        // instead of the clock view.
        if (fromWhosWorking) {
            rootView.findViewById(R.id.viewTimeSheetContent).setBackgroundColor(Color.parseColor("#ffffff"));
            timesheetFlipper.setDisplayedChild(1);
        }

        return rootView;
    }

    @Override
    public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
        // Only the top prediction counts, and only when its score is above 1.0; weaker matches are
        // ignored.
        ArrayList<Prediction> predictions = gestureLibrary.recognize(gesture);
        if (predictions.size() > 0 && predictions.get(0).score > 1.0) {
            String action = predictions.get(0).name;

            // A left-to-right swipe moves the calendar page one month back. Calendar.add clamps
            // the day, so day 31 of month 3 becomes day 28 or 29 of month 2.
            if ("LeftToRight".equalsIgnoreCase(action)) {
                Calendar cal = Calendar.getInstance();
                cal.set(pageYear, pageMonth - 1, pageDay);
                cal.add(Calendar.MONTH, -1);

                pageYear = cal.get(Calendar.YEAR);
                pageMonth = cal.get(Calendar.MONTH) + 1;
                pageDay = cal.get(Calendar.DAY_OF_MONTH);
                updateDateHeader();
                rebuildCalendarGrid();
            } else if ("RightToLeft".equalsIgnoreCase(action)) {
                Calendar cal = Calendar.getInstance();
                cal.set(pageYear, pageMonth - 1, pageDay);
                cal.add(Calendar.MONTH, 1);

                pageYear = cal.get(Calendar.YEAR);
                pageMonth = cal.get(Calendar.MONTH) + 1;
                pageDay = cal.get(Calendar.DAY_OF_MONTH);
                updateDateHeader();
                rebuildCalendarGrid();
            }
        }
    }

    /*wake up state 셋팅*/
    @Override
    public void onHiddenChanged(boolean hidden) {
        // onResume and onPause also call this, so the visible branch runs on every return to the
        // screen.
        if (!hidden) {
            // getActivity() is used throughout below and is null while detached.
            if (!isAdded()) return;

            // The lunch and break buttons follow per-user preferences.
            if (!WhiteGlovePreferences.getInstance(getActivity()).getShowLunchButtonOnWG()) {
                lunchButton.setVisibility(View.GONE);
            } else {
                lunchButton.setVisibility(View.VISIBLE);
            }

            if (!WhiteGlovePreferences.getInstance(getActivity()).getShowBreakButtonOnWG()) {
                breakButton.setVisibility(View.GONE);
            } else {
                breakButton.setVisibility(View.VISIBLE);
            }

            // When the plan does not allow time sheets, a plan-specific message replaces the clock
            // view, the cached activity list is dropped and a running day is ended without a
            // progress display.
            if (!new SessionManager(getActivity()).isTimeSheetAllowed()) {
                String message = (WhiteGlovePreferences.getInstance(getActivity()).getSessionPlan().equals("COPPER")) ?
                        "Your current plan subscription does not allow Time Sheet use. You can only sign for Evals." :
                        "Your current plan subscription does not allow Time Sheet use. You can only browse Restaurant information.";
                unsupportedPlanText.setText(message);
                unsupportedPlanText.setVisibility(View.VISIBLE);
                timesheetFlipper.setVisibility(View.GONE);

                ((MainActivity) getActivity()).app.setNearbyStores(null);

                // A running or paused day is closed. On a break or lunch the stored elapsed text
                // is final; otherwise elapsed time is now minus the stored chronometer base,
                // formatted by timerManager.
                if (WhiteGlovePreferences.getInstance(getActivity()).getTrackingON() ||
                        ((MainActivity) getActivity()).timerManager.isOnBreakOrLunch()) {
                    ClockEventTask task = new ClockEventTask(getActivity(), "ACTIVITY",
                            "END", WhiteGlovePreferences.getInstance(getActivity()).getTimeTrackIdWorkday());
                    task.showProgress = false;
                    task.execute();

                    String label;
                    if (((MainActivity) getActivity()).timerManager.isOnBreakOrLunch()) {
                        label = WhiteGlovePreferences.getInstance(getActivity()).getHoursWorkedElapsedTime();
                    } else {
                        long ms = System.currentTimeMillis() - WhiteGlovePreferences.getInstance(getActivity()).getHoursWorkedChronoBase();
                        label = ((MainActivity) getActivity()).timerManager.formatDuration(ms);
                    }

                    ((MainActivity) getActivity()).timerManager.endWorkday(label);
                    ((MainActivity) getActivity()).refreshHeader();
                }

                // Nothing else is set up while the plan is unsupported.
                return;
            } else {
                unsupportedPlanText.setVisibility(View.GONE);
                timesheetFlipper.setVisibility(View.VISIBLE);
            }

            updateButtons();

            updatePreviousHours();

            // The shown chronometer is restored: ticking from the stored base while tracking, the
            // frozen elapsed text on a break or lunch, and zero otherwise.
            if (WhiteGlovePreferences.getInstance(getActivity()).getTrackingON()) {
                hoursChronometer.setBaseMillis(WhiteGlovePreferences.getInstance(getActivity()).getHoursWorkedChronoBase());
                hoursChronometer.startTicking();
            } else if (((MainActivity) getActivity()).timerManager.isOnBreakOrLunch()) {
                String label = WhiteGlovePreferences.getInstance(getActivity()).getHoursWorkedElapsedTime();
                hoursChronometer.setText(label);
            } else {
                hoursChronometer.setText("00:00:00");
            }

            // A period calendar still waiting for a start day has its range cleared again.
            if (timeReportFlipper.getDisplayedChild() == 2 && periodFlipper.getDisplayedChild() == 0) {
                startDate = "";
                endDate = "";
                showStartDayTip();
            }

            rebuildCalendarGrid();

            // Schedules syncs with arguments 5 and 10. The monthly JSON cache syncs only when its
            // last-cached month key differs from the current one and no sync is already in
            // progress.
            TimeTrackEntry entries = new TimeTrackEntry(getActivity());
            entries.scheduleSync(5);
            StoreProfileSyncer syncer = new StoreProfileSyncer(getActivity());
            syncer.scheduleSync(10);

            JsonCache cache = new JsonCache(getActivity());

            if (!WhiteGlovePreferences.getInstance(getActivity()).getJsonMonthLastCache().equals(cache.currentMonthKey())) {
                if (!JsonCache.syncing) {
                    cache.scheduleSync(5);
                }
            }
        } else {
            // When hidden, only the local chronometer stops; MainActivity's timers keep running.
            updateButtons();
            hoursChronometer.stopTicking();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Location permission is checked on every menu tap when the host is a WhiteGloveActivity.
        if (getActivity() instanceof WhiteGloveActivity) {
            ((WhiteGloveActivity) getActivity()).checkLocationPermission();
        }

        int id = item.getItemId();

        if (id == R.id.action_refresh) {
            refreshReports(null);
            return true;
        } else if (id == R.id.action_email) {
            btnEmail_onClick(null);
            return true;
        }

        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing reuses the hidden path to stop the chronometer.
        onHiddenChanged(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (!isAdded()) {
            return;
        }

        // The visibility hint follows whether onResume has run; the first time it is true,
        // setUserVisibleHint may jump to the report view.
        if (resumed) {
            setUserVisibleHint(true);
        } else {
            setUserVisibleHint(false);
        }

        // The first call is skipped. After that the items are hidden on the clock view (child 0),
        // and on the report view only while the period calendar waits for dates.
        if (firstPrepare) {
            firstPrepare = false;
        } else {
            if (timesheetFlipper.getDisplayedChild() == 0) {
                emailItem.setVisible(false);
                refreshItem.setVisible(false);
            } else {
                if (timesheetFlipper.getDisplayedChild() == 1) {
                    if (timeReportFlipper.getDisplayedChild() == 2 && periodFlipper.getDisplayedChild() == 0) {
                        emailItem.setVisible(false);
                        refreshItem.setVisible(false);
                    } else {
                        emailItem.setVisible(true);
                        refreshItem.setVisible(true);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    // A hidden fragment does nothing here; onHiddenChanged(false) does the work once it is shown.
    if (isHidden()) {
            return;
        }
    // refreshItem stays null until the options menu is created, so a resume before that reports
    // the fragment as not visible.
    if (refreshItem == null) {
            setUserVisibleHint(false);
        } else {
            setUserVisibleHint(true);
        }
        resumed = true;
        onHiddenChanged(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!isAdded()) return;

        ((MainActivity) getActivity()).setTimesheetDayLabels();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops only the fragment's own chronometer.
        hoursChronometer.stopTicking();
    }

    public void onRefreshClick(View view) {
        ((MainActivity) getActivity()).openHoursSummary();
    }

    /*날자 클릭 클릭*/
    public void onDateHeaderClick(View view) {
        // Dialog id 21 goes to the host activity's showDialog, which builds it in its
        // onCreateDialog.
        dialogPending = false;
        getActivity().showDialog(21);
    }

    /*실시간 현재 Activity 재 설정*/
    public void resetActivityState() {
        // Moves MainActivity's pending fields into the time-track preferences, then resets them to
        // empty, -1 and -1F. lastPosition becomes the activity id, dateText the activity name,
        // lastEvent the notes, timeText the store number and ratio the start mileage.
        WhiteGlovePreferences.getInstance(getActivity()).setTimeTrackActivityId(((MainActivity) getActivity()).lastPosition);
        WhiteGlovePreferences.getInstance(getActivity()).setTimeTrackActivity(((MainActivity) getActivity()).dateText);
        WhiteGlovePreferences.getInstance(getActivity()).setTimeTrackNotes(((MainActivity) getActivity()).lastEvent);
        WhiteGlovePreferences.getInstance(getActivity()).setTimeTrackStoreNumber(((MainActivity) getActivity()).timeText);
        WhiteGlovePreferences.getInstance(getActivity()).setTimeTrackStartMileage(((MainActivity) getActivity()).ratio);

        ((MainActivity) getActivity()).lastEvent = "";
        ((MainActivity) getActivity()).dateText = "";
        ((MainActivity) getActivity()).timeText = "";
        ((MainActivity) getActivity()).lastPosition = -1;
        ((MainActivity) getActivity()).ratio = -1F;

        // The end-side values are cleared as well.
        WhiteGlovePreferences.getInstance(getActivity()).setTimeTrackEndMileage(-1F);
        WhiteGlovePreferences.getInstance(getActivity()).setTimeTrackEndNotes("");
        WhiteGlovePreferences.getInstance(getActivity()).setTimeTrackSpecialCriteria("");
        WhiteGlovePreferences.getInstance(getActivity()).setTimeTrackMissingSig("");
    }

    /**
     * Rolls back the date, period range and both consultant ids to the values saved by backupDate,
     * the range moves and setBcList, then rebuilds the header, picker and labels.
     */
    public void restoreDate() {
        month = savedMonth;
        day = savedDay;
        year = savedYear;
        updateMonthHeader();

        startDate = prevStartDate;
        endDate = prevEndDate;

        datePicker = new DatePickerDialog(getActivity(), dateListener, year, month - 1, day);
        selectedFcId = backupFcId;
        periodFcId = backupPeriodFcId;

        refreshBcLabel(false);
        refreshBcLabel(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Runs once. When the fragment first becomes visible after being opened with
        // fromWhosWorking, all four consultant ids take fcIdArg (or the own id for -1) and the
        // report view opens.
        if (isVisibleToUser && firstVisible) {

            if (fromWhosWorking) {
                selectedFcId = (fcIdArg == -1) ?
                        WhiteGlovePreferences.getInstance(getActivity()).getFcId() :
                        fcIdArg;
                periodFcId = selectedFcId;
                backupFcId = selectedFcId;
                backupPeriodFcId = selectedFcId;
                onWhosWorkingOrPeriod(null, true);
            }

            firstVisible = false;
        }
    }

    /**
     * Restarts the timers after a break or lunch. resumeWorkday returns the workday base, used by
     * both day chronometers, and updateWorkedHours returns the activity base, used by hoursChrono.
     */
    void resumeWork() {
        ((MainActivity) getActivity()).breakChecked = false;
        long startTime = ((MainActivity) getActivity()).timerManager.resumeWorkday();
        long pauseTime = ((MainActivity) getActivity()).timerManager.updateWorkedHours();

        hoursChronometer.setBaseMillis(startTime);
        hoursChronometer.startTicking();

        ((MainActivity) getActivity()).hoursDayChrono.setBaseMillis(startTime);
        ((MainActivity) getActivity()).hoursDayChrono.startTicking();

        ((MainActivity) getActivity()).hoursChrono.setBaseMillis(pauseTime);
        ((MainActivity) getActivity()).hoursChrono.startTicking();
        ((MainActivity) getActivity()).hoursCountdownChrono.setBase(((MainActivity) getActivity()).timerManager.getOverTimeEndMillis(((MainActivity) getActivity()).hoursCountdownChrono));
        ((MainActivity) getActivity()).hoursCountdownChrono.start();

        Toast.makeText(getActivity(), "Work resumed", Toast.LENGTH_SHORT).show();
    }

    /*일 버튼 업데이트*/
    void updateButtons() {
        // There are four states. When tracking, all buttons are enabled. Not tracking but on a
        // break, only break is enabled and it reads "Resume". On lunch, only lunch is enabled and
        // it reads "Resume". Otherwise only the start button is enabled, with its start label.
        // Other methods compare these labels, so changing the strings changes behavior.
        if (!WhiteGlovePreferences.getInstance(getActivity()).getTrackingON()) {
            if (((MainActivity) getActivity()).timerManager.isOnBreak()) {
                disableButton(startDayButton);
                startDayButton.setText("Change Activity");
                startDayButton.setBackgroundResource(R.drawable.timesheet_switch_bckg);
                enableButton(breakButton);
                breakButton.setText("Resume");
                lunchButton.setText("Lunch Break");
                disableButton(lunchButton);
                disableButton(endDayButton);
            } else if (((MainActivity) getActivity()).timerManager.isOnLunch()) {
                disableButton(startDayButton);
                startDayButton.setText("Change Activity");
                startDayButton.setBackgroundResource(R.drawable.timesheet_switch_bckg);
                enableButton(lunchButton);
                lunchButton.setText("Resume");
                breakButton.setText("Break");
                disableButton(breakButton);
                disableButton(endDayButton);
            } else {
                enableButton(startDayButton);
                // onStartButtonClick and onActivityResult compare against this resource string to
                // tell a new day from an activity change.
                startDayButton.setText(R.string.start_work_day_button);
                startDayButton.setBackgroundResource(R.drawable.login_button);
                disableButton(endDayButton);
                disableButton(lunchButton);
                disableButton(breakButton);
                breakButton.setText("Break");
                lunchButton.setText("Lunch Break");

            }
        } else {
            enableButton(endDayButton);
            enableButton(startDayButton);
            startDayButton.setText("Change Activity");
            startDayButton.setBackgroundResource(R.drawable.timesheet_switch_bckg);
            enableButton(lunchButton);

            enableButton(breakButton);
            breakButton.setText("Break");
            lunchButton.setText("Lunch Break");
        }
    }

    /**
     * Formats as short month and year: month 3 gives "Mar-" followed by the year. It also
     * recreates the picker on the same date. Only the date part is printed, so the uncleared time
     * fields do not matter.
     */
    void updateMonthHeader() {
        Calendar cal = Calendar.getInstance();
        cal.set(year, month - 1, day);
        Date date = cal.getTime();
        String finalDate = String.format(Locale.US, "%tb", date) + "-" + String.format(Locale.US, "%tY", date);

        headerDate.setText(finalDate);

        datePicker = new DatePickerDialog(getActivity(), dateListener, year, month - 1, day);
    }

    /**
     * Same as updateMonthHeader, but it uses the period calendar page date.
     */
    public void updateDateHeader() {
        Calendar cal = Calendar.getInstance();
        cal.set(pageYear, pageMonth - 1, pageDay);
        Date date = cal.getTime();
        String finalDate = String.format(Locale.US, "%tb", date) + "-" + String.format(Locale.US, "%tY", date);

        headerDate.setText(finalDate);

        datePicker = new DatePickerDialog(getActivity(), dateListener, pageYear, pageMonth - 1, pageDay);
    }

    /**
     * Returns the store number of the current time-track activity and, on the way, sets or clears
     * the last-eval and eval-signature-missing preferences. Both are set to the store number only
     * when the stored activity with the same name has eval 1; an empty store number clears them.
     */
    public String resolveSelectedFc() {
        String storeNumber = WhiteGlovePreferences.getInstance(getActivity()).getTimeTrackStoreNumber();
        String activityName =
                WhiteGlovePreferences.getInstance(getActivity()).getTimeTrackActivity();

        if (storeNumber.equals("")) {
            WhiteGlovePreferences.getInstance(getActivity()).setLastActivityEval("");
            WhiteGlovePreferences.getInstance(getActivity()).setEvalSigMissing("");
        } else {
            Boolean hasPreMessage = false;
            int eval = 0;
            Context context = (Context) getActivity();

            // The in-memory list is used first; if it is null or empty, the local
            // AvailableActivityStore is read instead.
            WhiteGloveApp app = (WhiteGloveApp) getActivity()
                    .getApplicationContext();
            List<Activity2> activities = app.getNearbyStores();

            // The stored list is only searched when loading it from the local store succeeded
            boolean loaded = true;
            try {
                if (activities == null || activities.size() == 0) {
                    AvailableActivityStore store =
                            new AvailableActivityStore(context);
                    store.open();
                    activities = store.getAll();
                }
            } catch (Exception ex) {
                // A failed load skips the search, leaving eval at 0, so both preferences are
                // cleared.
                loaded = false;
            }

            if (loaded) {
                // Names match without regard to case, and the first match wins.
                for (Activity2 activity : activities) {
                    if (activity.name.equalsIgnoreCase(activityName)) {
                        eval = activity.eval;
                        break;
                    }
                }
            }

            if (eval == 1 || eval == 1) {
                WhiteGlovePreferences.getInstance(getActivity()).setLastActivityEval(storeNumber);
                WhiteGlovePreferences.getInstance(getActivity()).setEvalSigMissing(
                        storeNumber);
            } else {
                WhiteGlovePreferences.getInstance(getActivity()).setLastActivityEval("");
                WhiteGlovePreferences.getInstance(getActivity()).setEvalSigMissing("");
            }
        }

        return storeNumber;
    }

    /**
     * Header for the daily pager's current page, such as "Monday, March 4" with "Monday," colored;
     * the span ends at indexOf(",") + 1, so it includes the comma. Returns early while dateKeys is
     * empty.
     */
    public void updateDayHeader() {
        if (dateKeys.size() == 0) return;

        // The key is day|month|year with a 1-based month, hence the reversed argument order and
        // the -1.
        String currentKey = dateKeys.get(dailyPager.getCurrentItem());
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(
                Integer.valueOf(currentKey.split("\\|")[2]),
                Integer.valueOf(currentKey.split("\\|")[1]) - 1,
                Integer.valueOf(currentKey.split("\\|")[0])
        );

        TextView dateText = (TextView) rootView.findViewById(R.id.view_headerMonthDay);
        Date date = cal.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMMM d", Locale.US);
        String finalDate = sdf.format(date);
        Spannable wordToSpan = new SpannableStringBuilder(finalDate);
        wordToSpan.setSpan(
                new ForegroundColorSpan(Color.parseColor("#ffcc33")),
                0,
                finalDate.indexOf(",") + 1,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
        );

        dateText.setText(wordToSpan);
    }

    /**
     * Shows the first and last day keys of the current week page, such as "Week of Mar. 04 to Mar.
     * 10". Page p reads periods.get(p + 1). Formatting errors are swallowed and the old text
     * stays.
     */
    public void updateWeeklyHeader() {
        List<String> days = reportData.periods.get(weeklyPager.getCurrentItem() + 1);
        TextView weekText = (TextView) rootView.findViewById(R.id.view_headerMonthDayWeekly);
        SimpleDateFormat sdf = new SimpleDateFormat("MMM. dd", Locale.US);

        Calendar cal = Calendar.getInstance();
        cal.set(Integer.valueOf(days.get(0).split("\\|")[2]), Integer.valueOf(days.get(0).split("\\|")[1]) - 1, Integer.valueOf(days.get(0).split("\\|")[0]));
        Date date = cal.getTime();

        try {
            String fromDate = sdf.format(date);
            cal.set(Integer.valueOf(days.get(days.size() - 1).split("\\|")[2]), Integer.valueOf(days.get(days.size() - 1).split("\\|")[1]) - 1, Integer.valueOf(days.get(days.size() - 1).split("\\|")[0]));
            String finalDate = "<font color='#ffcc33'>Week of </font>" + fromDate + "<font color='#ffcc33'> to </font>" + sdf.format(cal.getTime());
            weekText.setText(Html.fromHtml(finalDate));
        } catch (Exception ex) {
        }
    }

    /*점신 클릭시*/
    public void onLunchClick(View view) {
        // While on lunch (label "Resume") the user picks between resuming (request 7) and a new
        // activity (request 20); otherwise starting lunch goes through routeToNextScreen with
        // codes 13, 17 and 6.
        if (lunchButton.getText().toString().equals("Resume")) {
            showResumeOrNewDialog("End Lunch Break", 7, 20);
        } else {
            routeToNextScreen(13, 17, 6);
        }
    }

    /*점신 시작*/
    public void toggleLunch() {
        // Same flow as toggleBreak, with the lunch button and the "LUNCH" type.
        if (lunchButton.getText().toString().equals("Resume")) {
            resumeWork();
            updateButtons();
        } else {
            hoursChronometer.stopTicking();
            ((MainActivity) getActivity()).hoursChrono.stopTicking();
            ((MainActivity) getActivity()).hoursDayChrono.stopTicking();
            ((MainActivity) getActivity()).hoursCountdownChrono.stop();
            ((MainActivity) getActivity()).timerManager.startWorkBreak((String) hoursChronometer.getText(),
                    (String) ((MainActivity) getActivity()).hoursChrono.getText(), "LUNCH");
            ((MainActivity) getActivity()).openBreakTimer();
        }
    }

    /**
     * Needs a store number from resolveSelectedFc. With evals disabled it goes straight to
     * openEvalByKey. Otherwise a store listed by app.getStoreNames first shows the app's message
     * in a dialog whose OK listener gets the store number. Any exception falls back to opening the
     * store directly.
     */
    void openSelectedEval() {
        String storeNumber = resolveSelectedFc();

        if (storeNumber.equals("")) return;

        SessionManager pm = new SessionManager(getActivity());

        if (!pm.isEvalEnabled()) {
            openEvalByKey(storeNumber);
            return;
        }

        try {
            List<String> lastTwoDigitStores = ((MainActivity) getActivity()).app.getStoreNames();

            if (lastTwoDigitStores != null && lastTwoDigitStores.contains(storeNumber)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Info");
                builder.setMessage(((MainActivity) getActivity()).app.getMessage());
                builder.setPositiveButton("OK", new StringActionClickListener(this, storeNumber));
                builder.show();
            } else {
                openEvalByKey(storeNumber);
            }
        } catch (Exception ex) {
            openEvalByKey(storeNumber);
        }
    }

    public void showDatePicker() {
        datePicker.show();
    }

    /**
     * At the last loaded week page the date moves seven days on and that month is loaded;
     * otherwise the pager moves one page. Day 28 of month 2 in a non-leap year becomes day 7 of
     * month 3.
     */
    public void nextWeek(View v) {
        if (weeklyPager.getCurrentItem() == reportData.periods.size() - 1) {
            Calendar cal = Calendar.getInstance();
            cal.clear();
            cal.set(year, month - 1, day);
            cal.add(Calendar.DAY_OF_MONTH, 7);

            year = cal.get(Calendar.YEAR);
            month = cal.get(Calendar.MONTH) + 1;
            day = cal.get(Calendar.DAY_OF_MONTH);

            loadDayReports();
        } else {
            weeklyPager.setCurrentItem(weeklyPager.getCurrentItem() + 1);
        }
    }

    /*보고서 새로 고침*/
    public void refreshReports(View v) {
        // Reloads the period report when one is shown (period tab, child 1), saving the range
        // first for restoreDate; any other view reloads the month.
        if (timeReportFlipper.getDisplayedChild() == 2 && periodFlipper.getDisplayedChild() == 1) {
            prevStartDate = startDate;
            prevEndDate = endDate;
            loadPeriodReports();
        } else {
            loadDayReports();
        }
    }

    /**
     * With false, opens the who's-working screen for the user's own id. With true, shows the
     * report view: the first call only loads the month, and later calls reset to the day tab and
     * reload through refreshReports.
     */
    public void onWhosWorkingOrPeriod(View v, Boolean period) {
        if (!period) {
            Intent i = new Intent(getActivity(), TimesheetWhosWorkingActivity.class);
            i.putExtra("fcId", WhiteGlovePreferences.getInstance(getActivity()).getFcId());
            startActivity(i);
        } else {
            refreshItem.setVisible(true);
            emailItem.setVisible(true);
            rootView.findViewById(R.id.viewTimeSheetContent).setBackgroundColor(Color.parseColor("#ffffff"));
            timesheetFlipper.setDisplayedChild(1);

            if (!weeklyLoaded) {
                loadDayReports();
                weeklyLoaded = true;
            } else {
                timeReportFlipper.setDisplayedChild(0);
                periodFlipper.setDisplayedChild(0);
                onDayTabClick(null);
                refreshReports(null);
            }
        }
    }

    /*하루관련*/
    public void nextDayPage(View view) {
        // Past the last loaded day, the date moves one day on and the month holding it is loaded;
        // otherwise the pager moves one page.
        if (dailyPager.getCurrentItem() == dateKeys.size() - 1) {
            Calendar cal = Calendar.getInstance();
            cal.clear();
            cal.set(year, month - 1, day);
            cal.add(Calendar.DAY_OF_MONTH, 1);

            year = cal.get(Calendar.YEAR);
            month = cal.get(Calendar.MONTH) + 1;
            day = cal.get(Calendar.DAY_OF_MONTH);

            loadDayReports();
        } else {
            dailyPager.setCurrentItem(dailyPager.getCurrentItem() + 1);
        }
    }

    /*보고서*/
    public void showPeriodReport(HashMap<String, TimeReport> reports) {
        // Returns early unless both range strings are set.
        if (endDate.trim().equals("") || startDate.trim().equals("")) return;

        ArrayList<TimeReport> reportList = new ArrayList<TimeReport>();

        int size = reports.size();
        int counter = 0;
        // The first and last entries in the map's iteration order get the first and last flags.
        for (String key : reports.keySet()) {
            TimeReport report = reports.get(key);

            if (counter == 0)
                report.first = true;

            if (counter == size - 1)
                report.last = true;

            reportList.add(report);
            counter++;
        }

        TimesheetHost entries = new TimesheetHost(getActivity(),
                R.layout.timesheet_time_report_weekly_item_row,
                reportList,
                true
        );

        ListView reportView = (ListView) rootView.findViewById(R.id.view_timereport_period_list);

        reportView.setScrollContainer(false);
        reportView.setDivider(null);
        reportView.setDividerHeight(0);
        reportView.setAdapter(entries);
        rootView.findViewById(R.id.viewTimeSheetContent).setBackgroundColor(Color.parseColor("#ffffff"));

        // The header text comes from startDate/endDate, not from the report keys.
        Calendar startCal = parseStartDate();
        Calendar endCal = parseEndDate();

        SimpleDateFormat formatter = new SimpleDateFormat("MMM. dd yyyy", Locale.US);
        Date startDate = startCal.getTime();
        Date endDate = endCal.getTime();

        TextView periodText = (TextView) rootView.findViewById(R.id.view_headerPeriod);

        try {
            String finalText = formatter.format(startDate) + "<font color='#ffcc33'> to </font>" + formatter.format(endDate);
            periodText.setText(Html.fromHtml(finalText));
        } catch (Exception ex) {
        }

        refreshItem.setVisible(true);
        emailItem.setVisible(true);
        // Switches from the calendar to the report and shows refresh and email again, which were
        // hidden while picking.
        periodFlipper.setDisplayedChild(1);
    }

    /**
     * Starts the pre-eval message service on every tap. Then it either opens the activity list for
     * a new day or, when the label shows an activity change, runs routeToNextScreen with codes 12,
     * 16 and 3.
     */
    public void onStartButtonClick(View view) {

        Intent serviceIntent = new Intent(getActivity().getApplicationContext(), GetStoresWithPreEvalMessageService.class);
        WakefulIntentService.startWakefulService(getActivity().getApplicationContext(), serviceIntent);

        if (startDayButton.getText().toString().equals(getResources().getString(R.string.start_work_day_button))) {
            loadActivityChoices();
        } else {
            routeToNextScreen(12, 16, 3);
        }
    }

    /**
     * Scrolls the weekly pager before flipping to it, and shows the day chooser, because week
     * reports use selectedFcId.
     */
    public void onWeekTabClick(View v) {
        rootView.findViewById(R.id.viewTimeSheetContent).setBackgroundColor(Color.parseColor("#ffffff"));

        scrollWeeklyToCurrent();

        timeReportFlipper.setDisplayedChild(1);
        dayTabButton.setSelected(false);
        weekTabButton.setSelected(true);
        periodTabButton.setSelected(false);

        refreshItem.setVisible(true);
        emailItem.setVisible(true);

        if (WhiteGlovePreferences.getInstance(getActivity()).getIsSupervisor()) {
            bcLayoutDay.setVisibility(View.VISIBLE);
            bcLayoutPeriod.setVisibility(View.GONE);
        }

        updateMonthHeader();
    }

    /**
     * Backs up the current ids, sorts the list by FieldConsultant's natural order, then inserts
     * "Myself" with the user's own id at index 0 so it stays first. The list passed in is itself
     * sorted and changed, so it must be mutable.
     */
    public void setBcList(List<FieldConsultant> bc) {
        backupFcId = selectedFcId;

        backupPeriodFcId = periodFcId;
        bcList = bc;
        Collections.sort(bcList);

        FieldConsultant fc = new FieldConsultant();
        fc.fcId = WhiteGlovePreferences.getInstance(getActivity()).getFcId();
        fc.fcName = "Myself";

        bcList.add(0, fc);

        refreshBcLabel(false);
        refreshBcLabel(true);
    }

    /* 일 뷰 뒤로 가기*/
    public void previousDayPage(View view) {
        // Before the first loaded day, the date moves back a day and that month is loaded; day 1
        // of month 3 becomes the last day of month 2.
        if (dailyPager.getCurrentItem() == 0) {
            Calendar cal = Calendar.getInstance();
            cal.clear();
            cal.set(year, month - 1, day);
            cal.add(Calendar.DAY_OF_MONTH, -1);

            year = cal.get(Calendar.YEAR);
            month = cal.get(Calendar.MONTH) + 1;
            day = cal.get(Calendar.DAY_OF_MONTH);

            loadDayReports();
        } else {
            dailyPager.setCurrentItem(dailyPager.getCurrentItem() - 1);
        }
    }

    /**
     * The cached list is reused only when it is non-empty and was refreshed today. The stamp is
     * "month/day/year" with Calendar's 0-based month, the form showActivityDialog writes;
     * otherwise AvailableActivitiesTask fetches the list.
     */
    void loadActivityChoices() {
        List<Activity2> activityChoices = ((MainActivity) getActivity()).app.getNearbyStores();
        Calendar cal = Calendar.getInstance();

        if (activityChoices == null || (activityChoices.size() == 0 || !WhiteGlovePreferences.getInstance(getActivity()).getTimeTrackActivitiesSelectionLastRefresh().equalsIgnoreCase
                (cal.get(Calendar.MONTH) + "/" + cal.get(Calendar.DAY_OF_MONTH) + "/" + cal.get(Calendar.YEAR)))) {
            new AvailableActivitiesTask(getActivity(), true).execute();
        } else {
            showActivityDialog(activityChoices);
        }
    }

    /**
     * Freezes every timer and takes the fragment chronometer's text as the day total before
     * telling timerManager. It then resets each display to zero and hides the header.
     */
    public void endWork() {

        hoursChronometer.stopTicking();
        ((MainActivity) getActivity()).hoursChrono.stopTicking();
        ((MainActivity) getActivity()).hoursDayChrono.stopTicking();
        ((MainActivity) getActivity()).hoursCountdownChrono.stop();
        String elapsed = (String) hoursChronometer.getText();

        ((MainActivity) getActivity()).timerManager.endWorkday(elapsed);

        hoursChronometer.setBaseMillis(System.currentTimeMillis());
        ((MainActivity) getActivity()).hoursChrono.setBaseMillis(System.currentTimeMillis());
        ((MainActivity) getActivity()).hoursDayChrono.setBaseMillis(System.currentTimeMillis());
        ((MainActivity) getActivity()).hoursCountdownChrono.setBase(System.currentTimeMillis());

        hoursChronometer.setText("00:00:00");
        ((MainActivity) getActivity()).hoursChrono.setText("00:00:00");
        ((MainActivity) getActivity()).hoursDayChrono.setText("00:00:00");
        ((MainActivity) getActivity()).hoursCountdownChrono.setText("00:00:00");
        ((MainActivity) getActivity()).hoursCountdownChrono.setTextColor(Color.WHITE);

        ((MainActivity) getActivity()).headerLayout.setVisibility(View.GONE);

        TextView txResumeHours = (TextView) rootView.findViewById(R.id.txtPreviousElapsedTime);
        txResumeHours.setText("Previous work hours: " + elapsed);

        Toast.makeText(getActivity(), "Work ended\nTotal hours worked - " +
                elapsed, Toast.LENGTH_LONG).show();

        updateButtons();
    }

    public void showEndDayTip() {
        ActivityHelper.showMessage(this, "Tap end day", Toast.LENGTH_SHORT);
    }

    /**
     * Runs the end-of-day chain with codes 11, 15 and 4, where code 4 ends with an ACTIVITY END
     * event.
     */
    public void onAddEntryClick(View view) {
        routeToNextScreen(11, 15, 4);
    }

    /**
     * Picks the edit screen by looking up the stored activity with the same name. A non-zero
     * isTimeOff picks the time-off screen; anything else, including a failed lookup, picks the
     * manual change screen.
     */
    public void showManualEntryDialog(final Activity2 activity) {
        final Dialog manualEntryDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        manualEntryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        manualEntryDialog.setContentView(R.layout.manual_timesheet_dialog);

        Intent intent;
        FragmentActivity context = getActivity();
        int timeOff = 0;

        Boolean pendingCheck = false;
        WhiteGloveApp app = (WhiteGloveApp) getActivity().getApplicationContext();
        List<Activity2> activities = app.getNearbyStores();

        // The stored list is only searched when loading it from the local store succeeded
        boolean loaded = true;
        try {
            if (activities == null || activities.size() == 0) {
                AvailableActivityStore store = new AvailableActivityStore(context);
                store.open();
                activities = store.getAll();
            }
        } catch (Exception ex) {
            loaded = false;
        }

        if (loaded) {
            for (Activity2 storedActivity : activities) {
                if (storedActivity.name.equalsIgnoreCase(activity.name)) {
                    timeOff = storedActivity.isTimeOff;
                    break;
                }
            }
        }

        if (timeOff == 0) {
            intent = new Intent(context, TimeSheetManualChangeActivity.class);
        } else {
            intent = new Intent(context, TimeSheetManualTimeOffActivity.class);
        }

        ((MainActivity) getActivity()).app.setCurrentStore(activity);

        // Edit and delete get the same intent, and the dialog is passed to each listener as well.
        manualEntryDialog.findViewById(R.id.btnEditEntry).setOnClickListener(new EditEntryClickListener(this, intent, manualEntryDialog));

        manualEntryDialog.findViewById(R.id.btnDeleteEntry).setOnClickListener(new DeleteIntentDialogClickListener(this, intent, manualEntryDialog));

        manualEntryDialog.findViewById(R.id.btnCancelEntry).setOnClickListener(new DismissDialogClickListener(this, manualEntryDialog));

        manualEntryDialog.show();
    }


    /**
     * True returns the period consultant, false the day/week one.
     */
    int resolveSelectedFcId(Boolean period) {
        if (!period) {
            return selectedFcId;
        } else {
            return periodFcId;
        }
    }

    /*주별 DayPager*/
    public void showDayPager(HashMap<String, TimeReport> reports) {
        // Rebuilds dateKeys by joining the week lists in key order from 1 to n, then opens the
        // pager on the current date's key.
        dateKeys.clear();
        for (int ctr = 0; ctr < reportData.periods.size(); ctr++) {
            dateKeys.addAll(reportData.periods.get(ctr + 1));
        }

        DayPagerAdapter adapter = new DayPagerAdapter(getActivity(), reports, year, month, dateKeys);

        dailyPager.setAdapter(adapter);

        // indexOf gives -1 when the current date is not among the loaded keys.
        dailyPager.setCurrentItem(dateKeys.indexOf(day + "|" + month + "|" + year));
        dailyPager.setOnPageChangeListener(new FlipperPageListener(this));
    }

    /*리포트*/
    void requestTimeSheetReport(int fcIdParameter, String timeSheetType, String selectedStartDate,
                                String selectedEndDate, String sigDateParameter) {
        // Maps the label returned by SendTimeSheetLogActivity to a report type; an unknown label
        // shows a message and sends nothing.
        String type;

        if (timeSheetType.equals("Daily Time Sheet Log")) {
            type = "daily";
        } else {
            if (timeSheetType.equals("Weekly Time Sheet Log")) {
                type = "weekly";
            } else {
                if (timeSheetType.equals("Period Time Sheet Log")) {
                    type = "period";
                } else {
                    if (timeSheetType.equals("Signature Log")) {
                        type = "sig";
                    } else {
                        ActivityHelper.showMessage(this, "Invalid type for report", Toast.LENGTH_LONG);
                        return;
                    }
                }
            }
        }

        Calendar startCal = Calendar.getInstance();
        Calendar endCal = Calendar.getInstance();
        Calendar sigDate = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy", Locale.US);

        // A parse failure only prints the stack trace; any calendar not yet set keeps the current
        // time.
        try {
            Date startData = sdf.parse(selectedStartDate);
            Date endData = sdf.parse(selectedEndDate);
            Date sigData = sdf.parse(sigDateParameter);

            startCal.setTime(startData);
            endCal.setTime(endData);
            sigDate.setTime(sigData);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Boolean supervisor = WhiteGlovePreferences.getInstance(getActivity()).getIsSupervisor();

        int selFcId;

        // Signature logs send only the month and year of sigDate; for supervisors a consultant id
        // is added.
        if (timeSheetType.equals("Signature Log")) {
            if (!supervisor) {
                new SendSignatureLogAltTask(getActivity(),
                        (sigDate.get(Calendar.MONTH) + 1),
                        sigDate.get(Calendar.YEAR)).execute();
            } else {
                // -1 means the user's own id and -2 becomes -1; other ids pass through unchanged.
                selFcId = (fcIdParameter == -1) ?
                        WhiteGlovePreferences.getInstance(getActivity()).getFcId() :
                        (fcIdParameter == -2) ? -1 : fcIdParameter;

                new SendSignatureLogTask(getActivity(),
                        (sigDate.get(Calendar.MONTH) + 1), sigDate.get(Calendar.YEAR),
                        selFcId).execute();
            }
        } else {
            // Non-supervisors send their own email with the day, 1-based month and year split out;
            // supervisors send the consultant id and the raw date strings.
            if (!supervisor) {
                new SendTimesheetLogTask(getActivity(),
                        WhiteGlovePreferences.getInstance(getActivity()).getFcEmail(),
                        startCal.get(Calendar.DAY_OF_MONTH), startCal.get(Calendar.MONTH) + 1,
                        startCal.get(Calendar.YEAR), endCal.get(Calendar.DAY_OF_MONTH),
                        endCal.get(Calendar.MONTH) + 1, endCal.get(Calendar.YEAR), type).execute();
            } else {
                selFcId = (fcIdParameter == -1) ?
                        WhiteGlovePreferences.getInstance(getActivity()).getFcId() :
                        (fcIdParameter == -2) ? -1 : fcIdParameter;

                new EmailTimesheetLogTask(getActivity(), selFcId, selectedStartDate,
                        selectedEndDate, type).execute();
            }
        }
    }

    /* 일 탭 클릭시*/
    public void onDayTabClick(View v) {
        // Shows the day tab and, for supervisors, the day consultant chooser, then refreshes the
        // month header from the current date.
        rootView.findViewById(R.id.viewTimeSheetContent).setBackgroundColor(Color.parseColor("#ffffff"));
        timeReportFlipper.setDisplayedChild(0);
        dayTabButton.setSelected(true);
        weekTabButton.setSelected(false);
        periodTabButton.setSelected(false);

        refreshItem.setVisible(true);
        emailItem.setVisible(true);

        if (WhiteGlovePreferences.getInstance(getActivity()).getIsSupervisor()) {
            bcLayoutPeriod.setVisibility(View.GONE);
            bcLayoutDay.setVisibility(View.VISIBLE);
        }

        updateMonthHeader();
    }

    /**
     * Sets the date from a "day|month|year" key, pages the daily pager to it and switches to the
     * day tab.
     */
    public void showReportForDate(String key) {
        setDateFromKey(key);
        dailyPager.setCurrentItem(dateKeys.indexOf(key));
        onDayTabClick(null);
    }

    /**
     * Records that the user set the rounding option, stores the choice, then reloads the current
     * view.
     */
    public void reloadAfterChange(Boolean isMobile) {
        WhiteGlovePreferences.getInstance(getActivity()).setTimeSheetRoundOptionUserModified(Boolean.valueOf(true));
        WhiteGlovePreferences.getInstance(getActivity()).setTimeSheetRoundOptionUser(isMobile);


        refreshReports(null);
    }

    private void enableButton(Button button) {
        button.setEnabled(true);
        button.setTextColor(Color.parseColor("#FFFFFF"));
    }


    /**
     * Marks breakChecked when on a break or lunch, caches the list in the app and stamps today's
     * refresh date. Only activities that are not time off and whose roles contain the session role
     * are listed.
     */
    public void showActivityDialog(List<Activity2> activities) {
        if (((MainActivity) getActivity()).timerManager.isOnBreakOrLunch()) {
            ((MainActivity) getActivity()).breakChecked = true;
        }

        ((MainActivity) getActivity()).app.setNearbyStores(activities);
        Calendar date = Calendar.getInstance();
        WhiteGlovePreferences.getInstance(getActivity()).setTimeTrackActivitiesSelectionLastRefresh(date.get(Calendar.MONTH) + "/" + date.get(Calendar.DAY_OF_MONTH) + "/" + date.get(Calendar.YEAR));

        List<Activity2> toShow = new ArrayList<Activity2>();

        for (int i = 0; i < activities.size(); i++) {
            if (activities.get(i).isTimeOff == 0) {
                if (activities.get(i).roles.contains(WhiteGlovePreferences.getInstance(getActivity()).getSessionRole())) {
                    toShow.add(activities.get(i));
                }
            }
        }

        // choices keeps the filtered order, so TimeTrackChoiceListener gets names that line up
        // with the tapped rows.
        String[] choices = new String[toShow.size()];

        for (int i = 0; i < toShow.size(); i++) {
            choices[i] = toShow.get(i).name;
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.select_dialog_item, choices);

        // Cancelling the dialog and the Refresh button each have their own listener.
        new AlertDialog.Builder(getActivity())
                .setTitle("Select Activity")
                .setOnCancelListener(new MainDialogCancelListener(this))
                .setPositiveButton("Refresh",
                        new LocationRefreshListener(this))
                .setAdapter(adapter, new TimeTrackChoiceListener(this, choices))
                .show();
    }

    private void disableButton(Button button) {
        button.setEnabled(false);
        button.setTextColor(Color.parseColor("#A8A8A8"));

    }

    /**
     * If the special-criteria screen asked to email, a checklist is sent for its key and the chain
     * stops. Otherwise the missing-signature screen comes next when evals are enabled and a
     * signature is missing, except in the lunch and break chains (17, 18); else the end-notes
     * screen follows. The criteria JSON is passed on.
     */
    void routeToEvalOrNotes(Intent data,
                            int signActivityCode, int notesCode) {
        Boolean emailCall = Boolean.valueOf(data
                .getBooleanExtra("email", false));

        if (emailCall) {
            new SendChecklistTask(getActivity(),
                    data.getStringExtra("key")).execute();
            return;
        }

        SessionManager pm = new SessionManager(getActivity());
        Intent i;
        String criteriaString = data.getStringExtra("criteriaJson");

        if (pm.isEvalEnabled() &&
                !WhiteGlovePreferences.getInstance(getActivity()).getEvalSigMissing().equals("") &&
                (signActivityCode != 17 && signActivityCode != 18)) {
            i = new Intent(getActivity(),
                    EvalMissingSigActivity.class);
            i.putExtra("criteriaJson", criteriaString);
            startActivityForResult(i, signActivityCode);
        } else {
            i = new Intent(getActivity(),
                    TimeTrackEndNotesActivity.class);
            i.putExtra("criteriaJson", criteriaString);
            startActivityForResult(i, notesCode);
        }
    }

    /**
     * Resumes from a pause into a new activity. The day chronometers restart from the resumed
     * workday base, and the activity chronometer restarts from now, which is also stored in
     * preferences.
     */
    public void switchActivity() {

        ((MainActivity) getActivity()).breakChecked = false;
        long start = ((MainActivity) getActivity()).timerManager.resumeWorkday();
        long now = System.currentTimeMillis();
        WhiteGlovePreferences.getInstance(getActivity()).setHoursWorkedActivityChronoBase(now);
        ((MainActivity) getActivity()).hoursChrono.setBaseMillis(now);

        ((MainActivity) getActivity()).hoursChrono.startTicking();
        hoursChronometer.setBaseMillis(start);
        hoursChronometer.startTicking();

        ((MainActivity) getActivity()).hoursDayChrono.setBaseMillis(start);
        ((MainActivity) getActivity()).hoursDayChrono.startTicking();

        ((MainActivity) getActivity()).hoursCountdownChrono.setBase(((MainActivity) getActivity()).timerManager.getOverTimeEndMillis(((MainActivity) getActivity()).hoursCountdownChrono));
        ((MainActivity) getActivity()).hoursCountdownChrono.start();

        ((MainActivity) getActivity()).lastEvent = "";
        ((MainActivity) getActivity()).lastPosition = -1;
        ((MainActivity) getActivity()).dateText = "";
        ((MainActivity) getActivity()).timeText = "";
        ((MainActivity) getActivity()).ratio = -1F;
        ((MainActivity) getActivity()).headerActivityText.setText(((MainActivity) getActivity()).timerManager.buildWorkdayLabel("", ""));

        Toast.makeText(getActivity(), "Activity changed", Toast.LENGTH_SHORT).show();
        updateButtons();

        // Like startWork, ends by offering the eval for the new activity's store.
        openSelectedEval();
    }

    /**
     * Last step of the 15 to 18 chain: passes the criteria and missing-signature extras to the
     * end-notes screen under the given code.
     */
    void launchEndNotes(Intent data, int code) {
        Intent i = new Intent(
                getActivity(),
                TimeTrackEndNotesActivity.class);
        i.putExtra("criteriaJson",
                data.getStringExtra("criteriaJson"));
        i.putExtra("missingEvalSig",
                data.getStringExtra("missingEvalSig"));
        startActivityForResult(i, code);
    }

    /**
     * When the store is the app's primary account, only the location service is started, through a
     * WhiteGloveActivity cast; any other store is looked up with ManualLookupTask.
     */
    public void openEvalByKey(String storeNumber) {
        Store2 store = ((MainActivity) getActivity()).app.getPrimaryAccount();

        if (store != null && store.storeNumber.equals(storeNumber)) {
            ((WhiteGloveActivity) getActivity()).startLocationServiceIfNeeded();
        } else {
            new ManualLookupTask(getActivity(), storeNumber).execute();
        }
    }

    /*선택 함수*/
    void showResumeOrNewDialog(final String activityStr,
                               int resumeCode, int newActivityCode) {
        // The message names the paused activity; Resume and New Activity hand their codes (7 or 8,
        // 20 or 19) to listeners that also hold the context.
        FragmentActivity context = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(activityStr);
        builder.setMessage("Would you like to resume " +
                ((MainActivity) getActivity()).timerManager.buildWorkdayLabel("", "") + " or start a New Activity?");
        builder.setPositiveButton("Resume",
                new ResumeBreakClickListener(this, context, resumeCode));
        builder.setNegativeButton("New Activity",
                new EvalMissingSigClickListener(this, context, newActivityCode));
        builder.show();
    }

    /*루팅 */
    void routeToNextScreen(int specialCode, int signActivityCode,
                           int notesCode) {
        // A special-criteria day applies when evals are enabled, an eval store is recorded and the
        // first criteria entry's range covers now. The range is widened to whole days: fromDate at
        // 00:00:00 and toDate at 23:59:59, so a one-day entry covers that full day.
        Boolean specialCriteriaDay = false;
        SessionManager pm = new SessionManager(getActivity());
        try {
            if (pm.isEvalEnabled()) {
                String criteriaJson = WhiteGlovePreferences.getInstance(getActivity()).getEvalSpecialCriteriaJson();
                if (!WhiteGlovePreferences.getInstance(getActivity()).getLastActivityEval().equals("")
                        && !criteriaJson.equals("")) {
                    JSONArray array = new JSONArray(criteriaJson);
                    if (array.length() != 0) {
                        SimpleDateFormat formatter = new SimpleDateFormat(
                                "yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                        JSONObject object = array.getJSONObject(0);
                        Date startDate = formatter.parse(object
                                .getString("fromDate"));
                        Date endDate = formatter.parse(object.getString("toDate"));
                        Calendar now = Calendar.getInstance();

                        Calendar startCal = Calendar.getInstance();
                        startCal.clear();

                        Calendar endCal = Calendar.getInstance();
                        endCal.clear();
                        startCal.setTime(startDate);
                        startCal.set(Calendar.HOUR_OF_DAY, 0);
                        startCal.set(Calendar.MINUTE, 0);
                        startCal.set(Calendar.SECOND, 0);
                        endCal.setTime(endDate);
                        endCal.set(Calendar.HOUR_OF_DAY, 23);
                        endCal.set(Calendar.MINUTE, 59);
                        endCal.set(Calendar.SECOND, 59);

                        if (startCal.getTimeInMillis() <= now.getTimeInMillis()
                                && now.getTimeInMillis() <= endCal
                                .getTimeInMillis()) {
                            specialCriteriaDay = true;
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }

        // Any parse or JSON error leaves specialCriteriaDay false, so the chain goes on without
        // the criteria screen.
        if (specialCriteriaDay) {
            startActivityForResult(new Intent(getActivity(),
                            EvalSpecialCriteriaActivity.class),
                    specialCode);
        } else {
            // Same choice as routeToEvalOrNotes, without the email case.
            if (pm.isEvalEnabled() &&
                    !WhiteGlovePreferences.getInstance(getActivity()).getEvalSigMissing().equals("") &&
                    (signActivityCode != 17 && signActivityCode != 18)) {
                startActivityForResult(new Intent(getActivity(),
                        EvalMissingSigActivity.class), signActivityCode);
            } else {
                startActivityForResult(new Intent(getActivity(),
                        TimeTrackEndNotesActivity.class), notesCode);
            }
        }
    }

    /**
     * The activity is handed over through the app object, not the intent; request 9 reloads
     * reports on success.
     */
    public void addManualEntry(Activity2 activity) {

        Intent i = new Intent(getActivity(),
                TimeSheetManualChangeActivity.class);
        ((MainActivity) getActivity()).app.setCurrentStore(activity);

        i.putExtra("type", "add");
        startActivityForResult(i, 9);
    }

    /**
     * Called when a pager is swiped before its first page; the daily pager steps back a day and
     * the weekly one a week.
     */
    @Override
    public void onPageBackward(ViewPager pager) {
        if (pager.getId() == dailyPager.getId()) {
            previousDayPage(pager);
        } else {
            previousWeek(pager);
        }
    }

    public void onBreakClick(View view) {
        if (breakButton.getText().toString().equals("Resume")) {
            showResumeOrNewDialog("End Break", 8, 19);
        } else {
            routeToNextScreen(14, 18, 5);
        }
    }

    /**
     * Unlike switchActivity, only the activity chronometer restarts. The location service is
     * stopped first and started again after the pending fields are cleared.
     */
    public void onActivityChanged() {

        Crashlytics.log(Log.DEBUG, TAG, "changeActivity");

        ((MainActivity) getActivity()).locator.stopLocationService();
        ((MainActivity) getActivity()).hoursChrono.stopTicking();
        long now = System.currentTimeMillis();
        WhiteGlovePreferences.getInstance(getActivity()).setHoursWorkedActivityChronoBase(now);
        ((MainActivity) getActivity()).hoursChrono.setBaseMillis(now);
        ((MainActivity) getActivity()).hoursChrono.startTicking();

        ((MainActivity) getActivity()).lastEvent = "";
        ((MainActivity) getActivity()).lastPosition = -1;
        ((MainActivity) getActivity()).dateText = "";
        ((MainActivity) getActivity()).timeText = "";
        ((MainActivity) getActivity()).ratio = -1F;
        ((MainActivity) getActivity()).headerActivityText.setText(((MainActivity) getActivity()).timerManager.buildWorkdayLabel("", ""));
        ((MainActivity) getActivity()).locator.startLocationService();

        Toast.makeText(getActivity(), "Activity changed", Toast.LENGTH_SHORT).show();

        openSelectedEval();
    }

    /**
     * Same as addManualEntry, but it opens the time-off screen.
     */
    public void addTimeOff(Activity2 activity) {

        Intent i = new Intent(getActivity(),
                TimeSheetManualTimeOffActivity.class);
        ((MainActivity) getActivity()).app.setCurrentStore(activity);

        i.putExtra("type", "add");
        startActivityForResult(i, 9);
    }

    /**
     * The report list goes through app.setPendingList, not the intent; request 9 reloads on
     * success.
     */
    public void addTimeOffWeek(List<TimeReport> reports) {

        Intent i = new Intent(getActivity(),
                TimeSheetManualTimeOffWeekActivity.class);
        ((MainActivity) getActivity()).app.setPendingList(reports);

        startActivityForResult(i, 9);
    }

    /**
     * Past the last page, nextDayPage or nextWeek loads the next range.
     */
    @Override
    public void onPageForward(ViewPager pager) {
        if (pager.getId() == dailyPager.getId()) {
            nextDayPage(pager);
        } else {
            nextWeek(pager);
        }
    }

    public String getManualEntryNote() {
        return "* Manual entries are marked in red.";
    }
}
