/*
 * Lets the user pick a new date and time for a store's eval and hands it back to the calling
 * activity as a UTC timestamp string. onCreate reads the store number and the 1-based month, year
 * and day from the intent, then fills a calendar grid from the application's shared
 * InspectionCalendar. showDateSlots parses a chosen day, lists that day's inspection slots and
 * stored calendar events, and flips to the second view. calDate is shared state: onCreate sets it,
 * showDateSlots replaces it, and the time picker writes hour and minute into it before
 * btnDone_onClick formats it and finishes.
 */
package com.bridabex.whiteglove.ui

import android.app.Dialog
import android.app.TimePickerDialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast
import android.widget.ViewFlipper
import androidx.appcompat.app.ActionBar
import com.bridabex.whiteglove.R
import com.bridabex.whiteglove.WhiteGloveApp
import com.bridabex.whiteglove.bl.calendar.FeedbackHelper
import com.bridabex.whiteglove.database.CalendarEventStore
import com.bridabex.whiteglove.logic.DateLookup
import com.bridabex.whiteglove.logic.Inspection
import com.bridabex.whiteglove.logic.InspectionCalendar
import com.bridabex.whiteglove.ui.adapters.CalendarAdapter
import com.bridabex.whiteglove.ui.adapters.CalendarListAdapter
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class EvalRescheduleActivity : MainActivity() {
    private lateinit var storeNumber: String
    private lateinit var viewFlipper: ViewFlipper
    private lateinit var fcCalendar: InspectionCalendar
    /**
     * Month, year and day come from the intent with -1 when absent; month is 1-based, as onCreate
     * subtracts one before handing it to Calendar.
     */
    private var month = 0
    private var year = 0
    private var day = 0
    private lateinit var timePickerDialog: TimePickerDialog
    private lateinit var btnSelectTime: Button
    /**
     * The date and time that btnDone_onClick returns; each of onCreate, showDateSlots and the time
     * listener overwrites parts of it.
     */
    lateinit var calDate: Calendar
    private lateinit var sdf: SimpleDateFormat
    private lateinit var submitItem: MenuItem
    /**
     * Set to false when the picker is opened and to true once a time is chosen.
     */
    private var timeSelected: Boolean? = false

    fun btnCancel_onClick(view: View?) {
        setResult(RESULT_CANCELED)
        finish()
    }

    /**
     * Formats calDate's instant in UTC, so in a zone five hours behind UTC a local 08:00 becomes
     * 13:00; setting calDate's zone changes how its fields read, not the instant.
     */
    fun btnDone_onClick(view: View?) {
        val sf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US)
        sf.setTimeZone(TimeZone.getTimeZone("UTC"))
        calDate.setTimeZone(TimeZone.getDefault())
        val newTime = sf.format(calDate.time)
        val returnData = Intent()
        returnData.putExtra("newTime", newTime)
        setResult(RESULT_OK, returnData)
        finish()
    }

    /**
     * showDialog routes to onCreateDialog, which shows the shared picker itself.
     */
    fun btnSelectTime_onClick(v: View) {
        timeSelected = false
        showDialog(TIME_DIALOG_ID)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.eval_reschedule)
        val actionBar = supportActionBar!!
        actionBar.navigationMode = ActionBar.NAVIGATION_MODE_STANDARD
        actionBar.setDisplayShowTitleEnabled(true)
        actionBar.setDisplayHomeAsUpEnabled(true)
        storeNumber = intent.getStringExtra("storeNumber")
        month = intent.getIntExtra("month", -1)
        year = intent.getIntExtra("year", -1)
        day = intent.getIntExtra("day", -1)
        viewFlipper =
            findViewById<View>(R.id.viewEvalRescheduleFlip) as ViewFlipper
        btnSelectTime =
            findViewById<View>(R.id.btnSelectTime) as Button
        // The same InspectionCalendar instance feeds both the grid adapter and the slot lookup in
        // showDateSlots.
        fcCalendar = (applicationContext as WhiteGloveApp).stopListener
        val adapter = CalendarAdapter(
            this,
            month,
            year,
            day, fcCalendar
        )
        val grid = findViewById<View>(R.id.calendarGrid) as GridView
        grid.adapter = adapter
        viewFlipper.displayedChild = 0
        // The picker opens at 8:00 in 12-hour mode, matching the 08:00 default that showDateSlots
        // writes into calDate.
        timePickerDialog = TimePickerDialog(
            this,
            timeSetListener, 8, 0, false
        )
        val viewEvalRescheduleContentLayout =
            findViewById<View>(R.id.viewEvalRescheduleContent) as LinearLayout
        viewEvalRescheduleContentLayout.setBackgroundColor(Color.parseColor("#24415f"))
        calDate = Calendar.getInstance()
        // Clearing first zeroes hour, minute, second and millisecond, so calDate starts at
        // midnight of the chosen day; month - 1 converts to Calendar's 0-based months, e.g. 3
        // becomes index 2, March.
        calDate.clear()
        calDate.set(year, month - 1, day)
        val monthYear = SimpleDateFormat("MMMM yyyy", Locale.US)
        (findViewById<View>(R.id.view_eval_reschedule_text) as TextView).text = " Eval #" + storeNumber + " - " + monthYear.format(calDate.time)
        sdf = SimpleDateFormat("hh:mm a", Locale.US)
        setDayLabels()
    }

    /**
     * The shared picker is shown directly and null is returned, so no dialog is created or cached
     * for showDialog(TIME_DIALOG_ID).
     */
    override fun onCreateDialog(id: Int): Dialog? {
        when (id) {
            TIME_DIALOG_ID -> {
                timePickerDialog.show()
                return null
            }
        }
        return null
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.reschedule, menu)
        // Cached here because showDateSlots makes this item visible, which needs the menu to have
        // been created first.
        submitItem = menu.findItem(R.id.action_done)
        return true
    }

    /**
     * The up arrow behaves as cancel and the done action as the done button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                btnCancel_onClick(null)
                true
            }

            R.id.action_done -> {
                btnDone_onClick(null)
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    private val timeSetListener: TimePickerDialog.OnTimeSetListener =
        object : TimePickerDialog.OnTimeSetListener {
            override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {
                timeSelected = true
                var minStr = "" + minute
                // Pads single-digit minutes, so 14 and 7 give the label "14:07" in 24-hour form.
                if (minute < 10) minStr = "0$minute"
                btnSelectTime.text = "$hourOfDay:$minStr"
                calDate[Calendar.HOUR_OF_DAY] = hourOfDay
                calDate[Calendar.MINUTE] = minute
                // Choosing a time ends the activity at once with RESULT_OK and the new timestamp.
                btnDone_onClick(null)
            }
        }

    override fun showAppInfo(v: View) {
        val fb = FeedbackHelper(this)
        fb.showVersionDialog()
    }

    /**
     * Expects a day in "dd-MMM-yyyy" form with English month abbreviations; on a parse failure
     * calDate and the views are left untouched and a toast shows the parser's message.
     */
    fun showDateSlots(dateMonthYear: String) {
        val sdf = SimpleDateFormat("dd-MMM-yyyy", Locale.US)
        try {
            val selectedDate = sdf.parse(dateMonthYear)
            calDate.clear()
            calDate.time = selectedDate
            // Resets the time to 08:00 so that if no time is picked, the result carries that hour.
            calDate[Calendar.HOUR_OF_DAY] = 8
            calDate[Calendar.MINUTE] = 0
            // Builds a lookup key as day|month|year with no zero padding and a 1-based month, e.g.
            // 5|3|2000.
            val key = "" + calDate[Calendar.DAY_OF_MONTH] + "|" + (calDate[Calendar.MONTH] + 1) + "|" + calDate[Calendar.YEAR]
            val timeSlotForDay: MutableList<InspectionCalendar> = fcCalendar.getEntries(key)
            // With no entries for the day, a placeholder inspection at "00:00" is added so the
            // list still has a row for the day.
            if (timeSlotForDay.size == 0) { // Create an empty time slot
                val openSlot = Inspection(calDate[Calendar.DAY_OF_MONTH], "00:00", -1, "", -1, -1, 0)
                val ig: InspectionCalendar = InspectionCalendar()
                ig.inspection = openSlot
                ig.passedInspection
                timeSlotForDay.add(ig)
            }
            val groceryListItems: MutableList<DateLookup> = ArrayList()
            val ces = CalendarEventStore(this)
            ces.open()
            val eventList =
                ces.getEventsForPeriod(calDate[Calendar.YEAR], calDate[Calendar.MONTH] + 1, calDate[Calendar.DAY_OF_MONTH])
            val events = ArrayList(eventList)
            groceryListItems.addAll(timeSlotForDay)
            groceryListItems.addAll(events)
            // Slots and events are merged into one list and sorted only when there are at least
            // two items.
            if (groceryListItems.size > 1) groceryListItems.sortWith(EvalRescheduleComparator(this))
            val days = CalendarListAdapter(
                this,
                R.layout.calendar_list_listview_item_row,
                groceryListItems, calDate[Calendar.MONTH] + 1, calDate[Calendar.YEAR], calDate[Calendar.DAY_OF_MONTH], fcCalendar, true,
                "Date"
            )
            val cl = findViewById<View>(R.id.view_eval_reschedule_list) as ListView
            cl.divider = null
            cl.dividerHeight = 0
            cl.adapter = days
            // Child 1 holds the slot list; the background colour changes and the day-selection
            // layout is hidden while it shows.
            viewFlipper.displayedChild = 1
            (findViewById<View>(R.id.viewEvalRescheduleContent) as LinearLayout).setBackgroundColor(Color.parseColor("#fcf1db"))
            submitItem.isVisible = true
            val slotsLayout = findViewById<View>(R.id.viewSelectDayLayout) as LinearLayout
            slotsLayout.visibility = View.GONE
        } catch (ex: ParseException) {
            val toast = Toast.makeText(this, "Sorry, there was a problem: " + ex.message, Toast.LENGTH_LONG)
            toast.show()
        }
    }

    companion object {
        private const val TIME_DIALOG_ID = 0
    }
}
