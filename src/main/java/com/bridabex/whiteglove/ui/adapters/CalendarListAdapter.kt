package com.bridabex.whiteglove.ui.adapters

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bridabex.whiteglove.R
import com.bridabex.whiteglove.WhiteGloveApp
import com.bridabex.whiteglove.logic.CalendarCustomEvent
import com.bridabex.whiteglove.logic.DateLookup
import com.bridabex.whiteglove.logic.InspectionCalendar
import com.bridabex.whiteglove.logic.SessionManager
import com.bridabex.whiteglove.ui.EvalStoreSelectionActivity
import com.bridabex.whiteglove.ui.WhiteGloveActivity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Adapter which creates views for the event list.
 */
class CalendarListAdapter(
    private val _context: Context,
    private val layoutResId: Int,
    private val _data: List<DateLookup>,
    val month: Int,
    val year: Int,
    viewMode: Int,
    private val _calendar: InspectionCalendar,
    private val readOnly: Boolean,
    private val _type: String
) : ArrayAdapter<DateLookup>(_context, layoutResId, _data) {
    val app: WhiteGloveApp = _context.applicationContext as WhiteGloveApp
    private val settings = SessionManager(_context)
    private val selectedItems = mutableListOf<DateLookup>()

    /**
     * Header rows are computed once here. Later changes to _data are not reflected until a new
     * adapter is built.
     */
    init {
        // Find first item in grouped set
        if (_type != "Date") {
            // If an event exists, add it as the header
            _data.firstOrNull { it is CalendarCustomEvent }?.let {
                // Outside the "Date" mode only the first custom event heads the list, so
                // FCCalendar rows never get a header there.
                selectedItems.add(it)
            }
        }
        else {
            // This compares each item only with the last header, so _data must be grouped by day.
            // Days 3,3,5,3 give headers at positions 0, 2 and 3.
            for (item in _data) {
                // Add the item if it starts a new day
                if (selectedItems.lastOrNull()?.getDay() != item.getDay()) {
                    selectedItems.add(item)
                }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Values must stay within 0 and getViewTypeCount() - 1, so the list only recycles a row
        // into the same kind of entry.
        return if (_data[position] is CalendarCustomEvent) 1 else 0
    }

    override fun getViewTypeCount(): Int = 2

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var row = convertView
        if (row == null) {
            // The context must be an Activity; any other context throws on this cast.
            val inflater = (_context as Activity).layoutInflater
            row = inflater.inflate(layoutResId, parent, false)
        }

        // Get controls
        val topSeparator: View? = row!!.findViewById(R.id.view_first_seperator)
        // Show the separator only above the first row
        if (topSeparator != null) {
            // Rows are recycled, so the separator must be hidden again on every row except the
            // first.
            if (position == 0) {
                topSeparator.visibility = View.VISIBLE
            } else {
                topSeparator.visibility = View.GONE
            }
        }
        val timeTextTV: TextView? = row.findViewById<View>(R.id.view_time_txt_list) as? TextView
        val storeNumberTV: TextView = row.findViewById<View>(R.id.view_storeNumber_text_list) as TextView
        val addressTV: TextView = row.findViewById<View>(R.id.view_storeAddress_text_list) as TextView
        val hasWaiverImgV: ImageView = row.findViewById<View>(R.id.view_waiver_icon_list) as ImageView
        val hasRescheduledImgV: ImageView? = row.findViewById<View>(R.id.view_reschedule_icon_list) as? ImageView
        val hasRescheduledLayout: LinearLayout? = row.findViewById<View>(R.id.layout_reschedule_list) as? LinearLayout
        val enterStoreImgBtn: ImageButton = row.findViewById<View>(R.id.btnArrow_list) as ImageButton

        val headerLayout: LinearLayout = row.findViewById<View>(R.id.list_listview_header) as LinearLayout
        val clockLayout: View? = row.findViewById(R.id.layout_clock_list)
        val headerDateTV: TextView = row.findViewById<View>(R.id.view_date_txt_list) as TextView
        val headerStoresTV: TextView = row.findViewById<View>(R.id.view_totalStores_text_list) as TextView

        var item = _data[position]
        // If this is a list event
        if (item is CalendarCustomEvent) {
            // Reset all controls to default, since they persist across views
            timeTextTV?.visibility = View.VISIBLE
            storeNumberTV.visibility = View.VISIBLE
            addressTV.visibility = View.VISIBLE
            // Events have no store to enter, so the arrow is hidden but still takes up its space.
            enterStoreImgBtn.visibility = View.INVISIBLE
            hasWaiverImgV.visibility = View.INVISIBLE

            // Only allow reschedule if its the date screen
            if (_type == "Date" && !readOnly) {
                hasRescheduledImgV?.visibility = View.VISIBLE
                hasRescheduledLayout?.isClickable = true
                // Set reschedule click listener
                hasRescheduledLayout?.setOnClickListener(
                    EventActionClickListener(0, this, item)
                )
            } else {
                hasRescheduledImgV?.visibility = View.GONE
                hasRescheduledLayout?.isClickable = false
                hasRescheduledLayout?.setOnClickListener(null)
            }

            // Set time textbox
            timeTextTV?.text = SimpleDateFormat("HH:mm", Locale.US).format(Date(item.startTime))
            // Set title
            storeNumberTV.text = item.title
            // Cleared so a recycled row does not keep a store address.
            addressTV.text = ""

            // If this is the header for the date collection, also set date
            if (selectedItems.contains(item)) {
                headerLayout.visibility = View.VISIBLE
                // If displaying actual dates
                if (_type == "Date") {
                    clockLayout?.visibility = View.VISIBLE
                    // Set total number of items
                    headerStoresTV.text = _calendar.getEntries("${item.getDay()}|$month|$year").size.toString() + " restaurants"
                    // Append the number of events on this date
                    val eventsInDate = _data.count { entry -> entry is CalendarCustomEvent && entry.getDay() == item.getDay() }
                    if (eventsInDate > 0) {
                        // 1 gives "(+1 event)" and 2 gives "(+2 events)".
                        headerStoresTV.text = headerStoresTV.text.toString() + "\n" + "(+" + eventsInDate + " event" + (if (eventsInDate != 1) "s" else "") + ")"
                    }

                    // Set the header date according to selected month, year, date
                    val cal = Calendar.getInstance()
                    // Calendar months are zero-based, so month 3 becomes index 2 (March). Only the
                    // date fields are set; the time of day is left as it was but is not formatted.
                    cal.set(year, month - 1, item.getDay())
                    val date = cal.time
                    // Locale.US keeps the weekday and month names in English on every device.
                    headerDateTV.text = SimpleDateFormat("EEEE, MMMM d", Locale.US).format(date)
                }
                // Otherwise hide the clock and show the custom events header
                else {
                    clockLayout?.visibility = View.GONE
                    headerDateTV.text = "Custom Events"
                    headerStoresTV.text = ""
                }
            } else {
                headerLayout.visibility = View.GONE
            }

            return row
        }

        // Every entry that is not a CalendarCustomEvent must be an FCCalendar; any other
        // DateLookup subtype throws here.
        item = item as InspectionCalendar
        // If this is a placeholder item
        if (item.inspection.storeId == -1) {
            timeTextTV?.visibility = View.INVISIBLE
            storeNumberTV.visibility = View.INVISIBLE
            addressTV.visibility = View.INVISIBLE
            enterStoreImgBtn.visibility = View.INVISIBLE
            hasWaiverImgV.visibility = View.INVISIBLE
            hasRescheduledImgV?.visibility = View.GONE
            hasRescheduledLayout?.isClickable = false
            hasRescheduledLayout?.setOnClickListener(null)
        } else {
            timeTextTV?.visibility = View.VISIBLE
            storeNumberTV.visibility = View.VISIBLE
            addressTV.visibility = View.VISIBLE
            enterStoreImgBtn.visibility = View.VISIBLE
            hasWaiverImgV.visibility = View.VISIBLE

            // Only show reschedule icon if it is an available inspection
            if (_type == "Date" && !readOnly && _context !is EvalStoreSelectionActivity && settings.isAvailable!! && item.inspection.status == 4) {
                hasRescheduledImgV?.visibility = View.VISIBLE
                hasRescheduledLayout?.isClickable = true
                // Set reschedule click listener
                hasRescheduledLayout?.setOnClickListener(
                    EventActionClickListener(1, this, item)
                )
            } else {
                hasRescheduledImgV?.visibility = View.GONE
                hasRescheduledLayout?.isClickable = false
                hasRescheduledLayout?.setOnClickListener(null)
            }

            // Show enter store button only when not read-only
            if (!readOnly) {
                // Store the calendar item in the arrow, so that it can be retrieved later while clicking
                enterStoreImgBtn.tag = item
                enterStoreImgBtn.isClickable = true

                val contextUncast = _context as Activity
                if (contextUncast is WhiteGloveActivity) {
                    enterStoreImgBtn.setOnClickListener(CalendarItemClickListener(this))
                }
                // Eval store selection activity
                else if (contextUncast is EvalStoreSelectionActivity) {
                    enterStoreImgBtn.setOnClickListener(
                        EventActionClickListener(2, this, contextUncast)
                    )
                }
            } else {
                // This runs after the VISIBLE set above, so in read-only mode the arrow always
                // ends up GONE.
                enterStoreImgBtn.visibility = View.GONE
            }

            // Fill in time, store number, and address
            var time = item.inspection.time
            // Trimming makes a whitespace-only time count as empty.
            if (time.trim() == "") {
                time = "N/A"
            }
            timeTextTV?.text = time
            var storeNumber = item.store.storeNumber
            if (storeNumber.trim() == "") {
                storeNumber = "<Restaurant No. not listed>"
            }
            storeNumberTV.text = "#$storeNumber"
            val address = item.store.address
            val address2 = item.store.address2
            // Both parts give "A, B", only address2 gives B, only address gives A, and neither
            // gives the placeholder text.
            if (address.trim() != "" && address2.trim() != "") { //address 1 & address 2 exist
                addressTV.text = address + ", " + address2
            } else if (address.trim() == "") { //address 1 missing
                if (address2.trim() != "") {
                    addressTV.text = address2
                } else {
                    addressTV.text = "<Address not listed>"
                }
            } else {
                addressTV.text = address
            }

            // Show waiver image if this restaurant has a waiver
            if (item.store.hasWaivers) {
                // INVISIBLE rather than GONE keeps the icon's space, so rows stay aligned.
                hasWaiverImgV.visibility = View.VISIBLE
            } else {
                hasWaiverImgV.visibility = View.INVISIBLE
            }
        }

        // If this is the first item in the set, create header
        if (selectedItems.contains(item)) {
            headerLayout.visibility = View.VISIBLE
            // Set total number of items
            headerStoresTV.text = _calendar.getEntries("${item.inspection.day}|$month|$year").size.toString() + " restaurants"
            // Append the number of events on this date
            val eventsInDate = _data.count { entry -> entry is CalendarCustomEvent && entry.getDay() == item.inspection.day }
            if (eventsInDate > 0) {
                headerStoresTV.text = headerStoresTV.text.toString() + "\n" + "(+" + eventsInDate + " event" + (if (eventsInDate != 1) "s" else "") + ")"
            }

            // Set the header date according to selected month, year, date
            val cal = Calendar.getInstance()
            cal.set(year, month - 1, item.inspection.day)
            val date = cal.time
            headerDateTV.text = SimpleDateFormat("EEEE, MMMM d", Locale.US).format(date)
        } else {
            headerLayout.visibility = View.GONE
        }

        return row
    }
}
