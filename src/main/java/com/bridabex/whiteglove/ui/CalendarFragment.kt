/*
 * Shows a calendar of scheduled inspections and locally stored events in four views (day pager,
 * week pager, month grid and sorted list) held in one ViewFlipper. The current date lives in the
 * day, month and year fields, with month counted from 1, and every view, picker and load task is
 * built from them. A date change from a swipe, a menu refresh or the first time the fragment
 * becomes visible runs fetchCalendar, which starts a RestaurantLoadTask. reloadCalendar then
 * rebuilds all four views from calendarData. Results from other screens come back through
 * onActivityResult, either to reschedule an inspection or to reload.
 */
package com.bridabex.whiteglove.ui

import app.common.ui.util.ActivityHelper
import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Intent
import android.gesture.Gesture
import android.gesture.GestureLibraries
import android.gesture.GestureLibrary
import android.gesture.GestureOverlayView
import android.graphics.Color
import android.os.Bundle
import android.text.format.Time
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.bridabex.whiteglove.R
import com.bridabex.whiteglove.WhiteGloveApp
import com.bridabex.whiteglove.logic.DateLookup
import com.bridabex.whiteglove.logic.Inspection
import com.bridabex.whiteglove.logic.InspectionCalendar
import com.bridabex.whiteglove.logic.StoreNameComparator
import com.bridabex.whiteglove.logic.WhiteGlovePreferences
import com.bridabex.whiteglove.bl.tasks.RescheduleTask
import com.bridabex.whiteglove.bl.tasks.RestaurantLoadTask
import com.bridabex.whiteglove.database.CalendarEventStore
import com.bridabex.whiteglove.ui.adapters.CalendarAdapter
import com.bridabex.whiteglove.ui.adapters.CalendarListAdapter
import com.bridabex.whiteglove.ui.adapters.CalendarPagerAdapter
import com.bridabex.whiteglove.ui.adapters.WeekPagerAdapter
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.Locale

/**
 * Main calendar fragment supporting Day / Week / Month / List views.
 * Displays scheduled inspections together with locally saved events.
 */
class CalendarFragment : Fragment(), GestureOverlayView.OnGesturePerformedListener {

    // ─── Backing fields ───────────────────────────────────────────────

    var savedMonth = 0
    private var savedDay = 0
    var savedYear = 0

    private lateinit var mainFlipper: ViewFlipper
    lateinit var sortByButton: TextView
    private lateinit var dayButton: Button
    private lateinit var weekButton: Button
    private lateinit var monthButton: Button
    private lateinit var listButton: Button

    lateinit var dayPager: ViewPager
    private lateinit var weekPager: ViewPager

    private var refreshItem: MenuItem? = null

    private var rootView: View? = null

    private lateinit var gestureLibrary: GestureLibrary
    /**
     * Set to -1 whenever the week pager is rebuilt.
     */
    var selectedIndex: Int = -1

    /**
     * The date the views show; month runs from 1 to 12, so it gets minus one wherever it meets
     * Calendar or DatePickerDialog.
     */
    var day: Int = 0
    var month: Int = 0
    var year: Int = 0

    var calendarData: InspectionCalendar = InspectionCalendar()
    /**
     * Set by openReschedule and read when request code 0 returns, so a reschedule result needs an
     * earlier openReschedule call.
     */
    private var rescheduleInspection: Inspection? = null

    /**
     * Becomes true only in reloadCalendar and is never set back to false here.
     */
    var loaded: Boolean? = false
        private set
    private var resumed = false
    /**
     * Makes setUserVisibleHint fetch only the first time the fragment becomes visible.
     */
    private var initialFetchPending = true
    var pendingDialog: Boolean? = false

    /**
     * Rebuilt after each date change so that it opens on the current date.
     */
    private lateinit var datePickerDialog: DatePickerDialog

    private val dateSetListener = DatePickerDateSetListener(this)

    // ─── Fragment Lifecycle ───────────────────────────────────────────

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results other than RESULT_OK are ignored. Code 0 comes from openReschedule; any other
        // code, including 1 from the add-event menu item, reloads the views.
        if (resultCode != Activity.RESULT_OK) return

        when (requestCode) {
            0 -> {
                // The reschedule screen returns the chosen time under "newTime", which is passed
                // on together with the current date.
                val newTime = data!!.getStringExtra("newTime")
                RescheduleTask(activity, day, month, year, rescheduleInspection!!, newTime).execute()
            }
            else -> reloadCalendar()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.calendar, menu)
        // Once refreshItem is set, onResume reports the fragment as visible.
        refreshItem = menu.findItem(R.id.action_refresh)
        menu.findItem(R.id.action_add_event)
        menu.findItem(R.id.action_search)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_calendar, container, false)

        dayButton = rootView!!.findViewById(R.id.btnDay)
        weekButton = rootView!!.findViewById(R.id.btnWeek)
        monthButton = rootView!!.findViewById(R.id.btnMonth)
        listButton = rootView!!.findViewById(R.id.btnList)
        mainFlipper = rootView!!.findViewById(R.id.viewFlip)

        // Initialize to current date
        val time = Time()
        time.setToNow()
        month = time.month + 1
        day = time.monthDay
        year = time.year
        saveCurrentDate()

        datePickerDialog = DatePickerDialog(container!!.context, dateSetListener, year, month - 1, day)

        dayPager = rootView!!.findViewById(R.id.calendarPager)
        weekPager = rootView!!.findViewById(R.id.calendarWeekPager)

        // Set initial view to day
        dayButton.isSelected = true
        // Child 0 is the day view; the week, month and list buttons switch to children 1, 2 and 3.
        mainFlipper.displayedChild = 0

        sortByButton = rootView!!.findViewById(R.id.btnSortBy)
        sortByButton.setBackgroundResource(R.drawable.textview_selector)

        val prefs = WhiteGlovePreferences.getInstance(container.context)
        // The stored sort choice is shown as the button text; setupListView reads the same
        // preference.
        sortByButton.text = prefs.calendarSort

        gestureLibrary = GestureLibraries.fromRawResource(container.context, R.raw.gestures)
        gestureLibrary.load()
        val gestures = rootView!!.findViewById<GestureOverlayView>(R.id.gestures)
        gestures.addOnGesturePerformedListener(this)
        // A colour of 0 is fully transparent in ARGB, so the overlay detects strokes without
        // drawing them.
        gestures.gestureColor = 0
        gestures.uncertainGestureColor = 0

        rootView!!.findViewById<View>(R.id.view_headerDate).setOnClickListener { onHeaderDateClicked(it) }
        dayButton.setOnClickListener { onDayButtonClicked(it) }
        weekButton.setOnClickListener { onWeekButtonClicked(it) }
        monthButton.setOnClickListener { onMonthButtonClicked(it) }
        listButton.setOnClickListener { onListButtonClicked(it) }
        sortByButton.setOnClickListener { onSortByClicked(it) }

        return rootView
    }

    // Swipe gestures move the calendar one month back or forward
    override fun onGesturePerformed(overlay: GestureOverlayView, gesture: Gesture) {
        val predictions = gestureLibrary.recognize(gesture)
        // Only the best match is used, and only if its score is above 1.0; weaker or empty results
        // do nothing.
        if (predictions.size <= 0 || predictions[0].score <= 1.0) return

        val gestureName = predictions[0].name

        if (gestureName.equals("LeftToRight", ignoreCase = true)) {
            // Calendar.add keeps the day inside the new month, so moving back one month from 31
            // March gives the last day of February (28 or 29).
            val cal = Calendar.getInstance()
            cal.set(year, month - 1, day)
            cal.add(Calendar.MONTH, -1)
            year = cal.get(Calendar.YEAR)
            month = cal.get(Calendar.MONTH) + 1
            day = cal.get(Calendar.DAY_OF_MONTH)
            datePickerDialog = DatePickerDialog(requireActivity(), dateSetListener, year, month - 1, day)
            // true is passed as singleOnly, as on the first visible fetch; the refresh menu item
            // passes false.
            fetchCalendar(true)
        } else if (gestureName.equals("RightToLeft", ignoreCase = true)) {
            val cal = Calendar.getInstance()
            cal.set(year, month - 1, day)
            cal.add(Calendar.MONTH, 1)
            year = cal.get(Calendar.YEAR)
            month = cal.get(Calendar.MONTH) + 1
            day = cal.get(Calendar.DAY_OF_MONTH)
            datePickerDialog = DatePickerDialog(requireActivity(), dateSetListener, year, month - 1, day)
            fetchCalendar(true)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        (activity as? WhiteGloveActivity)?.checkLocationPermission()
        return when (item.itemId) {
            R.id.action_add_event -> {
                val i = Intent(activity, CalendarCustomEventActivity::class.java)
                i.putExtra("dotNetYear", year)
                i.putExtra("dotNetMonth", month)
                i.putExtra("dotNetDay", day)
                // Request code 1 is not handled separately in onActivityResult and so leads to
                // reloadCalendar.
                startActivityForResult(i, 1)
                true
            }
            R.id.action_refresh -> {
                fetchCalendar(false)
                true
            }
            R.id.action_search -> {
                val i = Intent(activity, SearchStoreActivity::class.java)
                i.putExtra("type", "calendar")
                i.putExtra("restricted", true)
                startActivity(i)
                true
            }
            else -> false
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        if (!isAdded) return
        // Reports the fragment as visible only after onResume has run at least once.
        this.userVisibleHint = resumed
    }

    override fun onResume() {
        super.onResume()
        // A hidden fragment neither changes its visibility hint nor is marked resumed.
        if (this.isHidden) return
        // Before the options menu exists, refreshItem is null and the hint is false, which delays
        // the first fetch.
        this.userVisibleHint = refreshItem != null
        resumed = true
    }

    override fun onStart() {
        super.onStart()
        if (!isAdded) return
        (activity as MainActivity).setDayLabels()
    }

    // ─── User Visibility ──────────────────────────────────────────────

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Only the first true hint fetches; later visibility changes rely on refresh, swipes or
        // results.
        if (isVisibleToUser && initialFetchPending) {
            fetchCalendar(true)
            initialFetchPending = false
        }
    }

    // ─── List View Setup ──────────────────────────────────────────────

    fun setupListView() {
        val displayList = ArrayList<DateLookup>()
        val monthData = calendarData.getMonthEntries(year, month)

        val eventsDB = CalendarEventStore(requireActivity())
        eventsDB.open()
        // Local events for the same year and month are copied into a new list so they can be
        // sorted on their own.
        val events = eventsDB.getEventsForPeriod(year, month, null)
        val eventsTmp = ArrayList(events)

        val calendarSort = WhiteGlovePreferences.getInstance(activity).calendarSort
        val layoutId: Int

        // Only the exact text "Restaurant Number" gives grouped order: inspections sorted by
        // store, then events sorted by comparator mode 0, each block kept apart. Any other value
        // merges both kinds and sorts them together with mode 1. Both kinds go into the same list
        // of DateLookup.
        if (calendarSort == "Restaurant Number") {
            Collections.sort(monthData, StoreNameComparator())
            // Lists of zero or one element are left as they are.
            if (eventsTmp.size > 1) {
                eventsTmp.sortWith(SortComparator(0, this))
            }
            displayList.addAll(monthData)
            displayList.addAll(eventsTmp)
            layoutId = R.layout.calendar_list_listview_item_row_by_number
        } else {
            displayList.addAll(monthData)
            displayList.addAll(eventsTmp)
            if (displayList.size > 1) {
                displayList.sortWith(SortComparator(1, this))
            }
            layoutId = R.layout.calendar_list_listview_item_row
        }

        // The row layout picked above and the sort name are passed to the adapter together, so
        // that rows match the order.
        val adapter = CalendarListAdapter(requireActivity(), layoutId, displayList, month, year, day, calendarData, false, calendarSort)
        ActivityHelper.setListAdapter(rootView!!.findViewById<ListView>(R.id.view_list), null, 0, adapter)
    }

    // ─── Grid Setup ───────────────────────────────────────────────────

    fun buildMonthGrid() {
        // Built from the current month and year; buildMonthGrid is called again after each reload
        // and when the month view is chosen.
        val adapter = CalendarAdapter(requireActivity(), month, year, day, calendarData)
        val gridview = rootView!!.findViewById<GridView>(R.id.calendarGrid)
        gridview.adapter = adapter
    }

    // ─── View Selectors ───────────────────────────────────────────────

    private fun setupWeekPager() {
        selectedIndex = -1
        val adapter = WeekPagerAdapter(requireActivity(), calendarData, year, month, day)
        weekPager.adapter = adapter
        // The week is looked up with a key such as "5|3|" followed by the year for 5 March; the
        // result minus one is used as the pager position.
        weekPager.currentItem = calendarData.findWeekIndex("$day|$month|$year") - 1
    }

    private fun updateHeaderDate() {
        val cal = Calendar.getInstance()
        cal.set(year, month - 1, day)
        val date = cal.time
        val txtDate = rootView!!.findViewById<TextView>(R.id.view_headerDate)
        // Locale.US fixes the month abbreviation and year format, so the header reads as a short
        // English month name, a hyphen and the four-digit year whatever the device language.
        val monthStr = String.format(Locale.US, "%tb", date)
        val yearStr = String.format(Locale.US, "%tY", date)
        txtDate.text = "$monthStr-$yearStr"
    }

    // ─── DatePicker Control ───────────────────────────────────────────

    private fun saveCurrentDate() {
        savedMonth = month
        savedDay = day
        savedYear = year
    }

    private fun showLoadingDialog() {
        pendingDialog = false
        // Also clears pendingDialog. The id comes from the companion and is shown through the
        // activity's legacy dialog mechanism.
        activity?.showDialog(getLoadingDialogId())
    }

    fun showDatePicker() {
        datePickerDialog.show()
    }

    fun restoreSavedDate() {
        // Goes back to the snapshot from the last saveCurrentDate and rebuilds the picker on that
        // date; the views are not reloaded.
        month = savedMonth
        day = savedDay
        year = savedYear
        updateHeaderDate()
        datePickerDialog = DatePickerDialog(requireActivity(), dateSetListener, year, month - 1, day)
    }

    fun showDayView() {
        dayButton.isSelected = true
        weekButton.isSelected = false
        monthButton.isSelected = false
        listButton.isSelected = false

        val m_Layout = rootView!!.findViewById<LinearLayout>(R.id.view_calendar_main_layout)
        // The day, week and list views share this background; the month view sets a different
        // colour.
        m_Layout.setBackgroundColor(Color.parseColor("#fcf1db"))

        mainFlipper.displayedChild = 0
    }

    // ─── Event functions ──────────────────────────────────────────────

    fun fetchCalendar(singleOnly: Boolean?) {
        // The header changes at once, before the load task finishes.
        updateHeaderDate()
        val task = RestaurantLoadTask(activity, day, month, year, singleOnly)
        task.execute()
    }

    private fun btnSortBy_onClick(s: View) {
        // Shows the two choices that setupListView tells apart; the click listener gets the
        // adapter so it can read the chosen text.
        if (calendarData == null) {
            ActivityHelper.showMessage(this, "Please retrieve your calendar first by tapping the Refresh button", 1)
            return
        }
        val sortBy = ArrayAdapter<String>(requireActivity(), android.R.layout.select_dialog_item)
        sortBy.add("Date")
        sortBy.add("Restaurant Number")

        AlertDialog.Builder(activity)
            .setTitle("Sort By")
            .setAdapter(sortBy, PreferenceChoiceClickListener(this, sortBy))
            .show()
    }

    // ─── Click Handlers (named methods) ──────────────────────────────

    private fun onSortByClicked(v: View) {
        btnSortBy_onClick(v)
    }

    private fun onDayButtonClicked(v: View) {
        showDayView()
    }

    private fun onWeekButtonClicked(v: View) {
        dayButton.isSelected = false
        weekButton.isSelected = true
        monthButton.isSelected = false
        listButton.isSelected = false
        mainFlipper.displayedChild = 1

        val m_Layout = rootView!!.findViewById<LinearLayout>(R.id.view_calendar_main_layout)
        m_Layout.setBackgroundColor(Color.parseColor("#fcf1db"))

        // The week pager is rebuilt each time the week view opens, which also sets selectedIndex
        // back to -1.
        setupWeekPager()
    }

    private fun onMonthButtonClicked(v: View) {
        dayButton.isSelected = false
        weekButton.isSelected = false
        monthButton.isSelected = true
        listButton.isSelected = false
        mainFlipper.displayedChild = 2

        val m_Layout = rootView!!.findViewById<LinearLayout>(R.id.view_calendar_main_layout)
        m_Layout.setBackgroundColor(Color.parseColor("#24415f"))

        // The grid is rebuilt each time, so it shows whatever calendarData holds at that moment.
        buildMonthGrid()
    }

    private fun onListButtonClicked(v: View) {
        dayButton.isSelected = false
        weekButton.isSelected = false
        monthButton.isSelected = false
        listButton.isSelected = true

        val m_Layout = rootView!!.findViewById<LinearLayout>(R.id.view_calendar_main_layout)
        m_Layout.setBackgroundColor(Color.parseColor("#fcf1db"))

        mainFlipper.displayedChild = 3
    }

    private fun onHeaderDateClicked(v: View) {
        // Tapping the header date shows the loading dialog rather than the date picker.
        showLoadingDialog()
    }

    /** Shows the given day of the current month in the day view */
    fun showDay(day: Int) {
        selectDay(day)
        // Day pager pages are numbered from 0, so the page for day d is d - 1; selectDay runs
        // first so the date and picker match the page.
        dayPager.currentItem = day - 1
        showDayView()
    }

    /** Opens the reschedule screen for the given inspection */
    fun openReschedule(insp: Inspection) {
        rescheduleInspection = insp

        val app = requireActivity().applicationContext as WhiteGloveApp
        // Hands calendarData to the application object before the reschedule screen opens.
        app.setStopListener(calendarData)

        val i = Intent(activity, EvalRescheduleActivity::class.java)
        i.putExtra("storeNumber", insp.storeNumber)
        i.putExtra("month", month)
        i.putExtra("year", year)

        val today = Calendar.getInstance()
        // When the month being shown is the real current month, the screen starts on today's day;
        // for any other month it starts on the inspection's own day.
        if (today.get(Calendar.MONTH) == month - 1 && today.get(Calendar.YEAR) == year) {
            i.putExtra("day", today.get(Calendar.DAY_OF_MONTH))
        } else {
            i.putExtra("day", insp.day)
        }

        // Request code 0 sends the result to the reschedule branch of onActivityResult.
        startActivityForResult(i, 0)
    }

    fun reloadCalendar() {
        // Makes the loaded date the one restoreSavedDate goes back to, then rebuilds every view
        // from calendarData in turn.
        saveCurrentDate()
        loaded = true
        buildMonthGrid()

        val adapter = CalendarPagerAdapter(requireActivity(), calendarData, year, month)
        dayPager.adapter = adapter
        dayPager.currentItem = day - 1
        // The listener gets this fragment, so that it can act on it when the page changes.
        dayPager.setOnPageChangeListener(PagerPageSelectedListener(this))

        setupWeekPager()
        setupListView()
    }

    fun selectDay(day: Int) {
        this.day = day
        saveCurrentDate()
        // The parameter shadows the field, hence this.day; month and year are left unchanged.
        datePickerDialog = DatePickerDialog(requireActivity(), dateSetListener, year, month - 1, this.day)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        fun newInstance(): CalendarFragment {
            return CalendarFragment()
        }

        /**
         * Used by showLoadingDialog as the activity dialog id.
         */
        fun getLoadingDialogId(): Int = 10
    }
}
