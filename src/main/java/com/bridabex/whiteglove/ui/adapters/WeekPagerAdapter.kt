/*
 * Builds one ViewPager page per week of an InspectionCalendar: each page combines that week's
 * inspections, a filler entry for each day without any, and stored events read from
 * CalendarEventStore, then shows them through a WeekCalendarAdapter under seven day headers.
 * instantiateItem runs every step in order: gather the per-day schedule, query events for the
 * week's span, sort, collapse same-day entries, filter, then bind the list and the headers. The
 * selected weekday is shared with the host activity through calendarFragment.selectedIndex. It
 * holds either a Calendar.DAY_OF_WEEK value (1 Sunday to 7 Saturday) or -1 for none, so a day
 * picked on one page is preselected when another page is built. Header labels are set from the
 * week-start preference and read back as text when a header is clicked, so the labels and
 * toCalendarDay must use the same three-letter names. The context must be a WhiteGloveActivity,
 * since it is cast for the inflater and for the shared selection.
 */
package com.bridabex.whiteglove.ui.adapters

import app.common.ui.util.ActivityHelper
import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bridabex.whiteglove.R
import com.bridabex.whiteglove.database.CalendarEventStore
import com.bridabex.whiteglove.logic.DateLookup
import com.bridabex.whiteglove.logic.Inspection
import com.bridabex.whiteglove.logic.InspectionCalendar
import com.bridabex.whiteglove.logic.WhiteGlovePreferences
import com.bridabex.whiteglove.ui.WhiteGloveActivity
import java.util.Calendar

/**
 * Page positions are zero-based but read calendar.weeks at position + 1, so page 0 shows the week
 * stored under key 1. y, m and d give a reference date, and m is one-based, as every month - 1
 * conversion below shows.
 */
class WeekPagerAdapter(_context: Context, _calendar: InspectionCalendar, y: Int, m: Int, d: Int) :
    PagerAdapter() {

    private val context: Context = _context
    private val calendar: InspectionCalendar = _calendar
    private val inflater: LayoutInflater
    /**
     * One-based month (1 to 12). Together with year, it is the month in which findDayPosition and
     * selectDay resolve every schedule day number.
     */
    val month: Int = m
    val year: Int = y
    /**
     * Day of month of the reference date. It picks the starting weekday when the fragment has no
     * selection and is also passed on to WeekCalendarAdapter.
     */
    private val day: Int = d

    init {
        // Throws ClassCastException unless the context is an Activity. The inflater is created
        // once and reused for every page.
        inflater = (context as Activity).layoutInflater
    }

    /**
     * The object is the LinearLayout that instantiateItem returned as its key, so the cast holds
     * and that page's view is detached from the pager.
     */
    override fun destroyItem(pager: View, position: Int, view: Any) {
        (pager as ViewPager).removeView(view as LinearLayout)
    }

    override fun getCount(): Int {
        // One page per entry in calendar.weeks.
        return calendar.weeks.size()
    }

    /**
     * Builds the page for position, attaches it to the pager and returns the page layout itself as
     * the key object that isViewFromObject later compares.
     */
    override fun instantiateItem(pager: View, position: Int): Any {
        val calEventList = mutableListOf<DateLookup>()

        // Week dates are strings of the form day|month|year: split index 0 is the day of month, 1
        // the one-based month and 2 the year.
        val week = calendar.weeks[position + 1]
        // After the loop, weekSchedule holds the week's inspections in date order, with one filler
        // for each day that has none. Every listed date therefore owns at least one entry, which
        // findDayPosition relies on.
        val weekSchedule = mutableListOf<InspectionCalendar>()

        for (i in week.indices) {
            val inspections: List<InspectionCalendar> = calendar.getEntries(week[i])
            if (inspections.size == 0) {
                // A day without inspections gets a filler Inspection built only from its day
                // number (split index 0), with time 00:00 and the remaining fields set to -1,
                // empty or 0. This keeps a row for that day in the schedule.
                val empty = Inspection(
                    week[i].split(Regex("\\|"))[0].toInt(),
                    "00:00",
                    -1,
                    "",
                    -1,
                    -1,
                    0
                )
                val ic = InspectionCalendar().apply {
                    inspection = empty
                    passedInspection = true
                }
                weekSchedule.add(ic)
            } else {
                weekSchedule.addAll(inspections)
                // Only the first entry of each day is flagged. weekSchedule holds the same
                // objects, so the flag is visible through it too. Fillers are flagged as well, so
                // the first entry of every day carries the flag.
                inspections[0].passedInspection = true
            }
        }

        // Load the local events for the week
        val source = CalendarEventStore(context)
        source.open()

        val weekDates = calendar.weeks[position + 1]
        // One Calendar is reused for both ends of the range. It is set first to the first listed
        // date at 00:00:00 for the start, then to the last listed date at 23:59:59 for the end, so
        // whole days are covered. Calendar months are zero-based, so a month field of 3 becomes
        // index 2.
        val startCal = Calendar.getInstance()
        startCal.set(Calendar.YEAR, weekDates[0].split(Regex("[|]"))[2].toInt())
        startCal.set(Calendar.MONTH, weekDates[0].split(Regex("[|]"))[1].toInt() - 1)
        startCal.set(Calendar.DAY_OF_MONTH, weekDates[0].split(Regex("[|]"))[0].toInt())
        startCal.set(Calendar.HOUR_OF_DAY, 0)
        startCal.set(Calendar.MINUTE, 0)
        startCal.set(Calendar.SECOND, 0)
        val beginDate = startCal.time
        // Reusing startCal does not disturb beginDate, because Calendar.getTime returns a new Date
        // that was already captured.
        startCal.set(Calendar.YEAR, weekDates[weekDates.size - 1].split(Regex("[|]"))[2].toInt())
        startCal.set(Calendar.MONTH, weekDates[weekDates.size - 1].split(Regex("[|]"))[1].toInt() - 1)
        startCal.set(Calendar.DAY_OF_MONTH, weekDates[weekDates.size - 1].split(Regex("[|]"))[0].toInt())
        startCal.set(Calendar.HOUR_OF_DAY, 23)
        startCal.set(Calendar.MINUTE, 59)
        startCal.set(Calendar.SECOND, 59)
        val endDate = startCal.time
        val betweenDates = Pair(beginDate, endDate)

        val events = source.getEventsBetween(betweenDates.first, betweenDates.second)

        // Inspections and stored events both are DateLookup values, so they go into one list and
        // are ordered together.
        calEventList.addAll(weekSchedule)
        calEventList.addAll(events)

        // The merge below compares each item only with the last kept one, so it depends on
        // EventComparator placing entries of the same day next to each other.
        if (calEventList.size > 1) {
            calEventList.sortWith(EventComparator(this))
        }

        // Keeps one entry for each run of equal day values in the sorted list.
        val combinedCalendarList = mutableListOf<DateLookup>()

        for (rawDate in calEventList) {

            // For the first item lastOrNull() is null, so the comparison is false and the item is
            // appended. Example: for a day-5 run [inspection with storeId -1, event E, another
            // entry], E replaces the first entry. The third is then dropped unless E is itself an
            // InspectionCalendar with storeId -1.
            if (combinedCalendarList.lastOrNull()?.day == rawDate.day) {
                // If the last kept entry is not an InspectionCalendar, this gives null, so later
                // same-day items are dropped instead of replacing it.
                val lastDate = combinedCalendarList.lastOrNull() as? InspectionCalendar
                if (lastDate?.inspection?.storeId == -1) {
                    combinedCalendarList.removeAt(combinedCalendarList.size - 1)
                    combinedCalendarList.add(rawDate)
                }
            } else {
                combinedCalendarList.add(rawDate)
            }
        }

        // Filter the event list against the combined list
        calEventList.removeAll(UnassignedEventFilter(combinedCalendarList))

        // The adapter receives both the filtered full list and the one-per-day list, plus the
        // one-based week key position + 1.
        val adapter: WeekCalendarAdapter =
            WeekCalendarAdapter(context, calEventList, combinedCalendarList, month, year, day, position + 1, calendar)

        // Inflated with a null parent because the pager attaches the layout with addView just
        // below.
        val weekLayout: LinearLayout = inflater.inflate(R.layout.calendar_week_listview, null) as LinearLayout
        val listview: ListView = weekLayout.findViewById<View>(R.id.view_calendar_week_list) as ListView
        ActivityHelper.setListAdapter(listview, null, 0, adapter)
        (pager as ViewPager).addView(weekLayout, 0)

        // The selection is shared across pages through the activity. When it is -1, the weekday of
        // the reference date is used instead. Example: a reference date that falls on a Wednesday
        // gives Calendar.WEDNESDAY, which is 4.
        var actualDate: Int = (context as WhiteGloveActivity).calendarFragment.selectedIndex
        if (actualDate == -1) {
            // This local calendar shadows the InspectionCalendar property inside the block only.
            // The indexed assignment is Calendar.set(year, month, date).
            val calendar = Calendar.getInstance()
            calendar[year, month - 1] = day
            actualDate = calendar[Calendar.DAY_OF_WEEK]
        }

        // Scrolls the list to the first entry that falls on that weekday. It uses only the
        // schedule, not the header labels set below.
        selectDay(weekLayout, listview, actualDate, weekSchedule)


        //Set the weeks days depending on preference
        val pref: WhiteGlovePreferences =
            WhiteGlovePreferences.getInstance(context)
        // Values 0 to 5 start the week on Monday through Saturday and label the seven headers in
        // order from that day. Any other value leaves the labels as inflated. The exact
        // three-letter texts matter, because both the highlight check and toCalendarDay compare
        // against them.
        when (pref.getWeekStartDay()) {
            0 -> {
                //Week starts Monday
                (weekLayout.findViewById<View>(R.id.calendar_week_day_1) as TextView).setText(
                    "Mon")
                (weekLayout.findViewById<View>(R.id.calendar_week_day_2) as TextView).setText(
                    "Tue")
                (weekLayout.findViewById<View>(R.id.calendar_week_day_3) as TextView).setText(
                    "Wed")
                (weekLayout.findViewById<View>(R.id.calendar_week_day_4) as TextView).setText(
                    "Thu")
                (weekLayout.findViewById<View>(R.id.calendar_week_day_5) as TextView).setText(
                    "Fri")
                (weekLayout.findViewById<View>(R.id.calendar_week_day_6) as TextView).setText(
                    "Sat")
                (weekLayout.findViewById<View>(R.id.calendar_week_day_7) as TextView).setText(
                    "Sun")
            }
            1 -> {
                //Week starts Tuesday
                (weekLayout.findViewById<View>(R.id.calendar_week_day_1) as TextView).setText(
                    "Tue")
                (weekLayout.findViewById<View>(R.id.calendar_week_day_2) as TextView).setText(
                    "Wed")
                (weekLayout.findViewById<View>(R.id.calendar_week_day_3) as TextView).setText(
                    "Thu")
                (weekLayout.findViewById<View>(R.id.calendar_week_day_4) as TextView).setText(
                    "Fri")
                (weekLayout.findViewById<View>(R.id.calendar_week_day_5) as TextView).setText(
                    "Sat")
                (weekLayout.findViewById<View>(R.id.calendar_week_day_6) as TextView).setText(
                    "Sun")
                (weekLayout.findViewById<View>(R.id.calendar_week_day_7) as TextView).setText(
                    "Mon")
            }
            2 -> {
                //Week starts Wednesday
                (weekLayout.findViewById<View>(R.id.calendar_week_day_1) as TextView).setText(
                    "Wed")
                (weekLayout.findViewById<View>(R.id.calendar_week_day_2) as TextView).setText(
                    "Thu")
                (weekLayout.findViewById<View>(R.id.calendar_week_day_3) as TextView).setText(
                    "Fri")
                (weekLayout.findViewById<View>(R.id.calendar_week_day_4) as TextView).setText(
                    "Sat")
                (weekLayout.findViewById<View>(R.id.calendar_week_day_5) as TextView).setText(
                    "Sun")
                (weekLayout.findViewById<View>(R.id.calendar_week_day_6) as TextView).setText(
                    "Mon")
                (weekLayout.findViewById<View>(R.id.calendar_week_day_7) as TextView).setText(
                    "Tue")
            }
            3 -> {
                //Week starts Thursday
                (weekLayout.findViewById<View>(R.id.calendar_week_day_1) as TextView).setText(
                    "Thu")
                (weekLayout.findViewById<View>(R.id.calendar_week_day_2) as TextView).setText(
                    "Fri")
                (weekLayout.findViewById<View>(R.id.calendar_week_day_3) as TextView).setText(
                    "Sat")
                (weekLayout.findViewById<View>(R.id.calendar_week_day_4) as TextView).setText(
                    "Sun")
                (weekLayout.findViewById<View>(R.id.calendar_week_day_5) as TextView).setText(
                    "Mon")
                (weekLayout.findViewById<View>(R.id.calendar_week_day_6) as TextView).setText(
                    "Tue")
                (weekLayout.findViewById<View>(R.id.calendar_week_day_7) as TextView).setText(
                    "Wed")
            }
            4 -> {
                //Week starts Friday
                (weekLayout.findViewById<View>(R.id.calendar_week_day_1) as TextView).setText("Fri")
                (weekLayout.findViewById<View>(R.id.calendar_week_day_2) as TextView).setText("Sat")
                (weekLayout.findViewById<View>(R.id.calendar_week_day_3) as TextView).setText("Sun")
                (weekLayout.findViewById<View>(R.id.calendar_week_day_4) as TextView).setText("Mon")
                (weekLayout.findViewById<View>(R.id.calendar_week_day_5) as TextView).setText("Tue")
                (weekLayout.findViewById<View>(R.id.calendar_week_day_6) as TextView).setText("Wed")
                (weekLayout.findViewById<View>(R.id.calendar_week_day_7) as TextView).setText("Thu")
            }
            5 -> {
                //Week starts Saturday
                (weekLayout.findViewById<View>(R.id.calendar_week_day_1) as TextView).setText("Sat")
                (weekLayout.findViewById<View>(R.id.calendar_week_day_2) as TextView).setText("Sun")
                (weekLayout.findViewById<View>(R.id.calendar_week_day_3) as TextView).setText("Mon")
                (weekLayout.findViewById<View>(R.id.calendar_week_day_4) as TextView).setText("Tue")
                (weekLayout.findViewById<View>(R.id.calendar_week_day_5) as TextView).setText("Wed")
                (weekLayout.findViewById<View>(R.id.calendar_week_day_6) as TextView).setText("Thu")
                (weekLayout.findViewById<View>(R.id.calendar_week_day_7) as TextView).setText("Fri")
            }
        }


        //setup week day header backgrounds
        val weekHeaderOne: LinearLayout =
            weekLayout.findViewById<View>(R.id.calendar_week_header_1) as LinearLayout
        val weekHeaderTwo: LinearLayout =
            weekLayout.findViewById<View>(R.id.calendar_week_header_2) as LinearLayout
        val weekHeaderThree: LinearLayout =
            weekLayout.findViewById<View>(R.id.calendar_week_header_3) as LinearLayout
        val weekHeaderFour: LinearLayout =
            weekLayout.findViewById<View>(R.id.calendar_week_header_4) as LinearLayout
        val weekHeaderFive: LinearLayout =
            weekLayout.findViewById<View>(R.id.calendar_week_header_5) as LinearLayout
        val weekHeaderSix: LinearLayout =
            weekLayout.findViewById<View>(R.id.calendar_week_header_6) as LinearLayout
        val weekHeaderSeven: LinearLayout =
            weekLayout.findViewById<View>(R.id.calendar_week_header_7) as LinearLayout

        // Turns the selected weekday into the label text to look for. Values outside
        // Calendar.SUNDAY to Calendar.SATURDAY match no branch and keep "Sun".
        var selectedDay = "Sun"
        when (actualDate) {
            Calendar.MONDAY -> {
                selectedDay = "Mon"
            }
            Calendar.TUESDAY -> {
                selectedDay = "Tue"
            }
            Calendar.WEDNESDAY -> {
                selectedDay = "Wed"
            }
            Calendar.THURSDAY -> {
                selectedDay = "Thu"
            }
            Calendar.FRIDAY -> {
                selectedDay = "Fri"
            }
            Calendar.SATURDAY -> {
                selectedDay = "Sat"
            }
            Calendar.SUNDAY -> {
                selectedDay = "Sun"
            }
        }

        // Each header whose label equals selectedDay gets the selected drawable and the rest get
        // no background. If no label matches, no header is highlighted.
        if ((weekLayout.findViewById<View>(R.id.calendar_week_day_1) as TextView).text.toString() == selectedDay) {
            weekHeaderOne.setBackgroundResource(R.drawable.calendar_week_header_selected)
        } else {
            weekHeaderOne.setBackground(null)
        }
        if ((weekLayout.findViewById<View>(R.id.calendar_week_day_2) as TextView).text.toString() == selectedDay) {
            weekHeaderTwo.setBackgroundResource(R.drawable.calendar_week_header_selected)
        } else {
            weekHeaderTwo.setBackground(null)
        }
        if ((weekLayout.findViewById<View>(R.id.calendar_week_day_3) as TextView).text.toString() == selectedDay) {
            weekHeaderThree.setBackgroundResource(R.drawable.calendar_week_header_selected)
        } else {
            weekHeaderThree.setBackground(null)
        }
        if (((weekLayout.findViewById<View>(R.id.calendar_week_day_4) as TextView).text.toString() == selectedDay)) {
            weekHeaderFour.setBackgroundResource(R.drawable.calendar_week_header_selected)
        } else {
            weekHeaderFour.setBackground(null)
        }
        if ((weekLayout.findViewById<View>(R.id.calendar_week_day_5) as TextView).text.toString() == selectedDay) {
            weekHeaderFive.setBackgroundResource(R.drawable.calendar_week_header_selected)
        } else {
            weekHeaderFive.setBackground(null)
        }
        if ((weekLayout.findViewById<View>(R.id.calendar_week_day_6) as TextView).text.toString() == selectedDay) {
            weekHeaderSix.setBackgroundResource(R.drawable.calendar_week_header_selected)
        } else {
            weekHeaderSix.setBackground(null)
        }
        if ((weekLayout.findViewById<View>(R.id.calendar_week_day_7) as TextView).text.toString() == selectedDay) {
            weekHeaderSeven.setBackgroundResource(R.drawable.calendar_week_header_selected)
        } else {
            weekHeaderSeven.setBackground(null)
        }

        // Alias of weekLayout that the listeners use to read the labels at click time.
        val tempWeekLayout: LinearLayout = weekLayout

        // Each of the seven listeners highlights its own header, clears the other six and selects
        // the weekday read from its own label. They capture this page's listview and weekSchedule.
        // Because the label is read at click time, the mapping follows whatever text the
        // preference branch set.
        weekHeaderOne.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                weekHeaderOne.setBackgroundResource(R.drawable.calendar_week_header_selected)
                weekHeaderTwo.setBackground(null)
                weekHeaderThree.setBackground(null)
                weekHeaderFour.setBackground(null)
                weekHeaderFive.setBackground(null)
                weekHeaderSix.setBackground(null)
                weekHeaderSeven.setBackground(null)

                // selectDay also writes the weekday to the fragment, but only when this week's
                // schedule has an entry on that day.
                selectDay(
                    weekLayout,
                    listview,
                    toCalendarDay((tempWeekLayout.findViewById<View>(R.id.calendar_week_day_1) as TextView).text.toString()),
                    weekSchedule
                )
            }
        })

        weekHeaderTwo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                weekHeaderTwo.setBackgroundResource(R.drawable.calendar_week_header_selected)
                weekHeaderOne.setBackground(null)
                weekHeaderThree.setBackground(null)
                weekHeaderFour.setBackground(null)
                weekHeaderFive.setBackground(null)
                weekHeaderSix.setBackground(null)
                weekHeaderSeven.setBackground(null)

                selectDay(
                    weekLayout,
                    listview,
                    toCalendarDay((tempWeekLayout.findViewById<View>(R.id.calendar_week_day_2) as TextView).text.toString()),
                    weekSchedule
                )
            }
        })

        weekHeaderThree.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                weekHeaderThree.setBackgroundResource(R.drawable.calendar_week_header_selected)
                weekHeaderTwo.setBackground(null)
                weekHeaderOne.setBackground(null)
                weekHeaderFour.setBackground(null)
                weekHeaderFive.setBackground(null)
                weekHeaderSix.setBackground(null)
                weekHeaderSeven.setBackground(null)

                selectDay(
                    weekLayout,
                    listview,
                    toCalendarDay((tempWeekLayout.findViewById<View>(R.id.calendar_week_day_3) as TextView).text.toString()),
                    weekSchedule
                )
            }
        })

        weekHeaderFour.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                weekHeaderFour.setBackgroundResource(R.drawable.calendar_week_header_selected)
                weekHeaderTwo.setBackground(null)
                weekHeaderThree.setBackground(null)
                weekHeaderOne.setBackground(null)
                weekHeaderFive.setBackground(null)
                weekHeaderSix.setBackground(null)
                weekHeaderSeven.setBackground(null)

                selectDay(
                    weekLayout,
                    listview,
                    toCalendarDay((tempWeekLayout.findViewById<View>(R.id.calendar_week_day_4) as TextView).text.toString()),
                    weekSchedule
                )
            }
        })

        weekHeaderFive.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                weekHeaderFive.setBackgroundResource(R.drawable.calendar_week_header_selected)
                weekHeaderTwo.setBackground(null)
                weekHeaderThree.setBackground(null)
                weekHeaderFour.setBackground(null)
                weekHeaderOne.setBackground(null)
                weekHeaderSix.setBackground(null)
                weekHeaderSeven.setBackground(null)

                selectDay(
                    weekLayout,
                    listview,
                    toCalendarDay((tempWeekLayout.findViewById<View>(R.id.calendar_week_day_5) as TextView).text.toString()),
                    weekSchedule
                )
            }
        })

        weekHeaderSix.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                weekHeaderSix.setBackgroundResource(R.drawable.calendar_week_header_selected)
                weekHeaderTwo.setBackground(null)
                weekHeaderThree.setBackground(null)
                weekHeaderFour.setBackground(null)
                weekHeaderFive.setBackground(null)
                weekHeaderOne.setBackground(null)
                weekHeaderSeven.setBackground(null)

                selectDay(
                    weekLayout,
                    listview,
                    toCalendarDay((tempWeekLayout.findViewById<View>(R.id.calendar_week_day_6) as TextView).text.toString()),
                    weekSchedule
                )
            }
        })

        weekHeaderSeven.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                weekHeaderSeven.setBackgroundResource(R.drawable.calendar_week_header_selected)
                weekHeaderTwo.setBackground(null)
                weekHeaderThree.setBackground(null)
                weekHeaderFour.setBackground(null)
                weekHeaderFive.setBackground(null)
                weekHeaderSix.setBackground(null)
                weekHeaderOne.setBackground(null)

                selectDay(
                    weekLayout,
                    listview,
                    toCalendarDay((tempWeekLayout.findViewById<View>(R.id.calendar_week_day_7) as TextView).text.toString()),
                    weekSchedule
                )
            }
        })

        // The layout is both the attached view and the key object that the pager passes back to
        // destroyItem and isViewFromObject.
        return weekLayout
    }

    /**
     * Maps a three-letter label to its Calendar.DAY_OF_WEEK number (Sunday 1 to Saturday 7). Any
     * text not matched here, including "Sun" and any other wording, yields 1, so a label changed
     * to different text selects Sunday.
     */
    fun toCalendarDay(day: String): Int {
        return if (day == "Mon") {
            2//Calendar.MONDAY;
        } else if (day == "Tue") {
            3//Calendar.TUESDAY;
        } else if (day == "Wed") {
            4//Calendar.WEDNESDAY;
        } else if (day == "Thu") {
            5//Calendar.THURSDAY;
        } else if (day == "Fri") {
            6//Calendar.FRIDAY;
        } else if (day == "Sat") {
            7//Calendar.SATURDAY;
        } else {
            1//Calendar.SUNDAY;
        }
    }

    /**
     * True only for the layout that instantiateItem returned as the key.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    /**
     * Scrolls listView to the first schedule entry that falls on day. With no match it falls back
     * to the weekday of the schedule's first entry and leaves the fragment's selectedIndex
     * unchanged; only a direct match stores day there. weekSchedule must not be empty, or index 0
     * throws.
     */
    fun selectDay(
        weekLayout: LinearLayout,
        listView: ListView,
        day: Int,
        weekSchedule: List<InspectionCalendar>,
    ) {
        val position = findDayPosition(day, weekSchedule)

        if (position == -1) {
            val calendar = Calendar.getInstance()
            // Entry 0 is resolved in the adapter's year and month, exactly as findDayPosition
            // does. The search below therefore matches at index 0, and the fallback scrolls to the
            // first entry.
            calendar[year, month - 1] = weekSchedule[0].inspection.day
            val newPosition = findDayPosition(calendar[Calendar.DAY_OF_WEEK], weekSchedule)
            listView.setSelection(newPosition)
        } else {
            listView.setSelection(position)
            (context as WhiteGloveActivity).calendarFragment.selectedIndex = day
        }
    }

    /**
     * Linear scan that returns the index of the first entry whose day number, taken as a date in
     * the adapter's year and month, falls on the weekday day, or -1 if none does. Example: with
     * schedule days [10, 11, 11, 12] and the 11th a Tuesday, day 3 returns 1.
     */
    fun findDayPosition(day: Int, weekSchedule: List<InspectionCalendar>): Int {
        val calendar = Calendar.getInstance()
        for (i in 0 until weekSchedule.size) {
            val d = weekSchedule[i]
            // clear() resets all fields first, so only the date set next decides DAY_OF_WEEK.
            calendar.clear()
            // Each entry is placed in the adapter's month, whatever month its own date string
            // named.
            calendar[year, month - 1] = d.inspection.day
            if (calendar[Calendar.DAY_OF_WEEK] == day) {
                return i
            }
        }

        return -1
    }

    /**
     * POSITION_NONE makes the pager treat every existing page as gone on notifyDataSetChanged. All
     * pages are then destroyed and rebuilt through instantiateItem with fresh data.
     */
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }
}
