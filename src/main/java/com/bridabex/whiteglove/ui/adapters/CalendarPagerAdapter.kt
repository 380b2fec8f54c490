/*
 * Supplies a ViewPager with one page per day of a month. Each page is a ListView that merges that
 * day's inspections with custom events from CalendarEventStore, sorts them with ItemComparator and
 * shows them through CalendarDayAdapter in "day" mode. Creating a page also writes the day's
 * restaurant and event counts and its full date into TextViews of the host Activity. month is
 * 1-based.
 */
package com.bridabex.whiteglove.ui.adapters

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bridabex.whiteglove.R
import com.bridabex.whiteglove.database.CalendarEventStore
import com.bridabex.whiteglove.logic.DateLookup
import com.bridabex.whiteglove.logic.InspectionCalendar
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class CalendarPagerAdapter(
    private val context: Context,
    private val calendar: InspectionCalendar,
    val year: Int,
    val month: Int
) : PagerAdapter() {

    /**
     * Each page object is the ListView that instantiateItem returns, so identity comparison is
     * enough.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

    override fun getCount(): Int {
        val cal = Calendar.getInstance()
        cal.set(year, month - 1, 1)
        // The page count equals the number of days in the month, so month 2 of a leap year gives
        // 29 pages. Position 0 is day 1.
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH)
    }

    override fun instantiateItem(pager: View, position: Int): Any {
        // Setup calendar entries
        val items: MutableList<DateLookup> = mutableListOf()

        // Check for InspectionCalendars & Custom Events
        val day = position + 1
        // Entries are keyed by day, month and year joined with "|" and no zero padding, so day 5
        // of month 11 looks up "5|11|" followed by the year.
        val inspections = calendar.getEntries("$day|$month|$year")

        val calendarEventStore = CalendarEventStore(context)
        // The store is opened before getEventsForPeriod is queried.
        calendarEventStore.open()

        val customEvents = calendarEventStore.getEventsForPeriod(year, month, day)

        // Merge the two lists together
        items.addAll(inspections)
        items.addAll(customEvents)

        // Sort the merged list
        if (items.size > 1) {
            // Lists of zero or one item need no sorting. The comparator gets this adapter as its
            // argument.
            items.sortWith(ItemComparator(this))
        }

        // Create adapter
        val adapter = CalendarDayAdapter(context, items, "day", month, year)

        // Initialize day schedule ListView
        val listView = ListView(context)
        listView.setDivider(null)
        listView.setDividerHeight(0)
        listView.cacheColorHint = Color.parseColor("#fcf1db")
        listView.isScrollContainer = false
        listView.setSelector(android.R.color.transparent)

        // A newly built ListView has no adapter yet, so the header is added before setAdapter
        // below.
        if (listView.adapter == null) {
            val header = (context as Activity).layoutInflater
                .inflate(R.layout.calendar_day_listview_header_row, null)
            listView.addHeaderView(header)
        }

        // Add adapter
        listView.adapter = adapter
        (pager as ViewPager).addView(listView, 0)

        // Set total stores
        val totalStoresText = (context as Activity).findViewById<TextView>(R.id.view_totalStores_text)
        // Pluralizes on the inspection count: 1 gives "1 restaurant" and 3 gives "3 restaurants".
        totalStoresText.text = "${inspections.size} restaurant${if (inspections.size == 1) "" else "s"}"

        if (customEvents.isNotEmpty()) {
            // Custom events add a second line only when there are any, for example "(+2 events)".
            totalStoresText.text = "${totalStoresText.text}\n(+${customEvents.size} event${if (customEvents.size == 1) "" else "s"})"
        }

        // Set date text
        val dateTxt = (context as Activity).findViewById<TextView>(R.id.view_date_txt)
        val sdf = SimpleDateFormat("EEEE, MMMM d", Locale.US)
        val tmpCal = Calendar.getInstance()
        // Uses the same 1-based to 0-based month shift as getCount. The US locale keeps weekday
        // and month names in English whatever the device language.
        tmpCal.set(year, month - 1, day)
        val time = tmpCal.time
        dateTxt.text = sdf.format(time)

        return listView
    }

    /**
     * The cast relies on every page object being the ListView from instantiateItem.
     */
    override fun destroyItem(pager: View, position: Int, view: Any) {
        (pager as ViewPager).removeView(view as ListView)
    }
}
