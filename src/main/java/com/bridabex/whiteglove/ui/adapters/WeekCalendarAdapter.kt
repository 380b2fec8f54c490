/*
 * Builds the rows of a week-view list from DateLookup entries, using one layout for custom events
 * and another for inspection entries. getItemViewType and getViewTypeCount make the list hand
 * getView only recycled rows of the same kind, so the inflated layout always matches the entry. On
 * either kind of row, an entry found in headerItems shows a day header: a restaurant count read
 * from the InspectionCalendar passed to the constructor, the number of custom events that day, and
 * the formatted date. Custom-event rows show time, title, details and an optional store number.
 * Inspection rows show store details and a waiver icon, and get reschedule handling only when the
 * session allows it and the status is 4.
 */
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
import com.bridabex.whiteglove.bl.calendar.TextHelper
import com.bridabex.whiteglove.logic.CalendarCustomEvent
import com.bridabex.whiteglove.logic.DateLookup
import com.bridabex.whiteglove.logic.InspectionCalendar
import com.bridabex.whiteglove.logic.SessionManager
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * getView builds every row itself, so ArrayAdapter gets 0 as its resource id. month is 1-based,
 * since getView subtracts 1 before setting Calendar's 0-based month field.
 */
class WeekCalendarAdapter (_context : Context, private val items : List<DateLookup>, private val headerItems : List<DateLookup>, val month : Int, val year : Int, default: Int, resourceId : Int, private val calendar : InspectionCalendar) : ArrayAdapter<DateLookup>(_context, 0, items)
{
    val app = context.applicationContext as WhiteGloveApp
    /**
     * Set once in init from the adapter's context. It is read only when binding inspection rows,
     * to decide whether rescheduling is offered.
     */
    private val settings : SessionManager

    init
    {
        this.settings = SessionManager(context)
    }

    override fun getItemViewType(position : Int) : Int
    {
        // Returns 1 for custom events and 0 for everything else; every value must stay below
        // getViewTypeCount().
        return if (items[position] is CalendarCustomEvent) 1 else 0
    }

    override fun getViewTypeCount() : Int
    {
        // Must match the number of distinct values getItemViewType returns, or recycled rows could
        // come back with the wrong layout.
        return 2
    }

    override fun getView(position : Int, convertView : View?, parent : ViewGroup) : View
    {
        // A recycled convertView is reused as is, which is safe only because view types keep the
        // layouts apart. The cast requires the adapter to be built with an Activity context.
        val row = convertView ?: (context as Activity).layoutInflater.inflate(if(items[position] is CalendarCustomEvent) R.layout.calendar_week_listview_custom_item_row else R.layout.calendar_week_listview_item_row, parent, false)

        val lookup = items[position]
        if(lookup is CalendarCustomEvent)
        {
            val header = row.findViewById<LinearLayout>(R.id.week_listview_header)
            // Matched by equals against headerItems. Recycled rows keep their old visibility, so
            // the else branch has to hide the header explicitly.
            if(headerItems.contains(lookup))
            {
                header.visibility = View.VISIBLE

                val totalStores = row.findViewById<TextView>(R.id.view_totalStores_text_week)
                // The key is "day|month|year"; for example, day 5 of month 3 gives "5|3|" followed
                // by the year.
                val restaurants = calendar.getEntries("${lookup.day}|$month|$year")
                totalStores.text = "${restaurants.size} restaurants"

                // extra event count
                var moreevents = 0
                // Counts every custom event on the same day, including this one, so a header on a
                // custom-event row always shows at least "(+1 event)". Two such events give "(+2
                // events)" on a new line.
                for(x in items)
                    if(x is CalendarCustomEvent)
                        if(x.day == lookup.day)
                        {
                            moreevents++
                        }
                if(moreevents > 0)
                {
                    totalStores.text = "${totalStores.text}\n(+$moreevents event${if(moreevents == 1) "" else "s"})"
                }
                // end extra

                // set day header date(s)
                val cal = Calendar.getInstance()
                // Calendar.set(year, month, date) keeps the current time of day; month 3 becomes
                // index 2, which is March.
                cal[year, month-1] = lookup.day
                val date = cal.time

                // Locale.US fixes English day and month names, such as "Tuesday, March 5".
                val df = SimpleDateFormat("EEEE, MMMM d", Locale.US)
                val dateStamp = df.format(date)
                val hdrLabel =  row.findViewById<TextView>(R.id.view_date_txt_week)
                hdrLabel.text = dateStamp
                // End dates
            }
            else
            {
                header!!.visibility = View.GONE
            }

            val styBlock = row.findViewById<TextView>(R.id.view_time_txt_week)
            val df = SimpleDateFormat("HH:mm", Locale.US)
            // startTime is read as epoch milliseconds and shown on a 24-hour clock in the default
            // time zone.
            val inspTime = df.format( Date(lookup.startTime) )
            styBlock.text = inspTime

// reschedule
            val block = row.findViewById<LinearLayout>(R.id.layout_reschedule_week)
            // Custom events pass 0 as the first argument, while inspection rows pass 1.
            block.setOnClickListener(ScheduleEventClickListener(0, this@WeekCalendarAdapter, lookup))

// title
            val title = row.findViewById<TextView>(R.id.view_title_text_week)
            title.text = lookup.title

// details
            val details = row.findViewById<TextView>(R.id.view_details_text_week)
            details.text = lookup.details

// store
            val storeBlock = row.findViewById<LinearLayout>(R.id.view_store_layout)
            var storeNumber : String? = null
            // Null, blank and "-" all count as having no store number, and the whole store block
            // is hidden.
            if(!lookup.storeNumber.isNullOrBlank() && lookup.storeNumber != "-")
            {
                storeNumber = lookup.storeNumber
                storeBlock.visibility = View.VISIBLE
                val storeNumLabel = row.findViewById<TextView>(R.id.view_storeNumber_text_week)
                storeNumLabel.text = storeNumber
            }
            else storeBlock.visibility = View.GONE
        }
        else
        {
            // Any DateLookup that is not a CalendarCustomEvent must be an InspectionCalendar, or
            // this cast throws ClassCastException.
            val calendarItem = lookup as InspectionCalendar

            val header = row.findViewById<LinearLayout>(R.id.week_listview_header)
            if(headerItems.contains(calendarItem))
            {
                header.visibility = View.VISIBLE

                val totalStores = row.findViewById<TextView>(R.id.view_totalStores_text_week)
                // The count comes from the adapter's calendar, not from this row's item; only the
                // day is taken from the item.
                val restaurants = calendar.getEntries("${calendarItem.inspection.day}|$month|$year")
                totalStores.text = "${restaurants.size} restaurants"

                // extra event count
                var moreevents = 0
                for(x in items)
                    if(x is CalendarCustomEvent)
                        if(x.day == calendarItem.inspection.day)
                        {
                            moreevents++
                        }
                if(moreevents > 0)
                {
                    totalStores.text = "${totalStores.text}\n(+$moreevents event${if(moreevents == 1) "" else "s"})"
                }
                // end extra

                // set day header date(s)
                val cal = Calendar.getInstance()
                cal[year, month-1] = calendarItem.inspection.day
                val date = cal.time

                val df = SimpleDateFormat("EEEE, MMMM d", Locale.US)
                val dateStamp = df.format(date)
                val hdrLabel =  row.findViewById<TextView>(R.id.view_date_txt_week)
                hdrLabel.text = dateStamp
                // End dates
            }
            else
            {
                header!!.visibility = View.GONE
            }

            val block = row.findViewById<ImageButton>(R.id.btnArrow_week)
            // The bound item is stored on the button's tag, and each bind attaches a new
            // ArrowClickListener holding this adapter.
            block!!.tag = calendarItem
            block.isClickable = true
            block.setOnClickListener(ArrowClickListener(this@WeekCalendarAdapter))

            val timeStamp = row.findViewById<TextView>(R.id.view_time_txt_week)
            val storeNumber = row.findViewById<TextView>(R.id.view_storeNumber_text_week)
            val storeAddress = row.findViewById<TextView>(R.id.view_storeAddress_text_week)
            val storeCityState = row.findViewById<TextView>(R.id.view_storeCityState_text_week)
            val waiverIcon = row.findViewById<ImageView>(R.id.view_waiver_icon_week)
            val rescheduleBlock = row.findViewById<LinearLayout>(R.id.layout_reschedule_week)
            val rescheduleIcon = row.findViewById<ImageView>(R.id.view_reschedule_icon_week)

            // When storeId is -1, the store fields become INVISIBLE so they keep their space,
            // while the reschedule icon is GONE. The listener is cleared so a recycled row does
            // not keep a previous handler.
            if(calendarItem.inspection.storeId == -1)
            {
                timeStamp.visibility = View.INVISIBLE
                storeNumber.visibility = View.INVISIBLE
                storeAddress.visibility = View.INVISIBLE
                storeCityState.visibility = View.INVISIBLE
                block.visibility = View.INVISIBLE
                waiverIcon.visibility = View.INVISIBLE
                rescheduleIcon.visibility = View.GONE
                rescheduleBlock.isClickable = false
                rescheduleBlock.setOnClickListener(null)
            }
            else
            {
                // isAvailable() returns a nullable value, and !! throws if it is null.
                // Rescheduling is offered only when it is true and the status equals 4.
                if(settings.isAvailable()!! && calendarItem.inspection.status == 4)
                {
                    rescheduleIcon.visibility = View.VISIBLE
                    rescheduleBlock.isClickable = true
                    rescheduleBlock.setOnClickListener(ScheduleEventClickListener(1, this@WeekCalendarAdapter, calendarItem))
                }
                else
                {
                    rescheduleIcon.visibility = View.GONE
                    rescheduleBlock.isClickable = false
                    rescheduleBlock.setOnClickListener(null)
                }

                // These views are made visible again because a recycled row may have been hidden
                // by the storeId -1 branch.
                timeStamp.visibility = View.VISIBLE
                storeNumber.visibility = View.VISIBLE
                storeAddress.visibility = View.VISIBLE
                storeCityState.visibility = View.VISIBLE
                block.visibility = View.VISIBLE

                val textHelper = TextHelper()
                // TextHelper gets the field along with a placeholder string; the address and city
                // lines below also pass ", " as a separator.
                val inspectionTime = textHelper.nonBlankOrDefault(calendarItem.inspection.time, "N/A")

                timeStamp.text = inspectionTime
                val storeNo = textHelper.nonBlankOrDefault(calendarItem.store.storeNumber, "<Restaurant No. not listed>")

                // The "#" prefix is added to whatever text comes back, placeholder included.
                storeNumber.text = "#${storeNo}"
                storeAddress.text = textHelper.chooseText(calendarItem.store.address, calendarItem.store.address2, "<Address not listed>", ", ")
                storeCityState.text = textHelper.chooseText(calendarItem.store.city, calendarItem.store.state, "<City & State not listed>", ", ")

                if(calendarItem.store.hasWaivers)
                {
                    waiverIcon.visibility = View.VISIBLE
                }
                else
                {
                    // INVISIBLE rather than GONE keeps row layout the same whether or not the
                    // store has waivers.
                    waiverIcon.visibility = View.INVISIBLE
                }
            }
        }

        // Returns the inflated or recycled view, now fully rebound for this position.
        return row
    }
}
