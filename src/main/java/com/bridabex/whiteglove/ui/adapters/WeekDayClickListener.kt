/*
 * Handles a tap on one of the seven day headers of a week page. It clears the background of the
 * header cells, marks the tapped one with the selected drawable, then reads the date text shown in
 * that column. That text goes through the presenter's toCalendarDay and on to selectDay, together
 * with the week layout, the list view and the week's inspections. Each listener is bound to one
 * column but holds all seven cells, so every tap leaves exactly one header highlighted.
 */
package com.bridabex.whiteglove.ui.adapters

import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.bridabex.whiteglove.R
import com.bridabex.whiteglove.logic.InspectionCalendar

/**
 * Every parameter is typed Any and is cast on click. presenter must be a WeekPagerAdapter, the day
 * and week layouts LinearLayouts, listView a ListView, and weekSchedule a list of
 * InspectionCalendar, or the tap throws ClassCastException.
 */
class WeekDayClickListener(
    val kind: Int,
    val presenter: Any,
    val day1Layout: Any,
    val day2Layout: Any,
    val day3Layout: Any,
    val day4Layout: Any,
    val day5Layout: Any,
    val day6Layout: Any,
    val day7Layout: Any,
    val weekLayout: Any,
    val listView: Any,
    val weekSchedule: Any
) : View.OnClickListener {
    override fun onClick(view: View) {
        // kind is the tapped week column: 1 to 6 for days 1 to 6, 0 for day 7
        when (kind) {
            // Kind 0 is the last column: day7Layout gets the selected drawable and the label read
            // is calendar_week_day_7.
            0 -> {
                (day1Layout as LinearLayout).background = null
                (day2Layout as LinearLayout).background = null
                (day3Layout as LinearLayout).background = null
                (day4Layout as LinearLayout).background = null
                (day5Layout as LinearLayout).background = null
                (day6Layout as LinearLayout).background = null
                (day7Layout as LinearLayout).setBackgroundResource(R.drawable.calendar_week_header_selected)
                // These bare casts throw on a wrong type and otherwise smart-cast the vals for the
                // call below. The List cast is unchecked, so its elements are only checked when
                // they are used as InspectionCalendar.
                presenter as WeekPagerAdapter
                weekLayout as LinearLayout
                listView as ListView
                weekSchedule as List<InspectionCalendar>
                // The day comes from the header's displayed text, not from kind, so the label must
                // hold text that toCalendarDay accepts. The same week layout, list and schedule
                // are passed on every tap.
                presenter.selectDay(weekLayout, listView, presenter.toCalendarDay((weekLayout.findViewById<View>(R.id.calendar_week_day_7) as TextView).text.toString()), weekSchedule)
            }
            // The branches differ only in which cell is highlighted and which calendar_week_day_N
            // label is read. Keep the two indices matched, or the highlight and the selected day
            // drift apart.
            1 -> {
                (day1Layout as LinearLayout).setBackgroundResource(R.drawable.calendar_week_header_selected)
                (day2Layout as LinearLayout).background = null
                (day3Layout as LinearLayout).background = null
                (day4Layout as LinearLayout).background = null
                (day5Layout as LinearLayout).background = null
                (day6Layout as LinearLayout).background = null
                (day7Layout as LinearLayout).background = null
                presenter as WeekPagerAdapter
                weekLayout as LinearLayout
                listView as ListView
                weekSchedule as List<InspectionCalendar>
                presenter.selectDay(weekLayout, listView, presenter.toCalendarDay((weekLayout.findViewById<View>(R.id.calendar_week_day_1) as TextView).text.toString()), weekSchedule)
            }
            // Kind 2 highlights day2Layout and reads calendar_week_day_2.
            2 -> {
                (day1Layout as LinearLayout).background = null
                (day2Layout as LinearLayout).setBackgroundResource(R.drawable.calendar_week_header_selected)
                (day3Layout as LinearLayout).background = null
                (day4Layout as LinearLayout).background = null
                (day5Layout as LinearLayout).background = null
                (day6Layout as LinearLayout).background = null
                (day7Layout as LinearLayout).background = null
                presenter as WeekPagerAdapter
                weekLayout as LinearLayout
                listView as ListView
                weekSchedule as List<InspectionCalendar>
                presenter.selectDay(weekLayout, listView, presenter.toCalendarDay((weekLayout.findViewById<View>(R.id.calendar_week_day_2) as TextView).text.toString()), weekSchedule)
            }
            // Example: a tap on the third header clears cells 1, 2 and 4 to 7, highlights
            // day3Layout and passes the calendar_week_day_3 text to toCalendarDay.
            3 -> {
                (day1Layout as LinearLayout).background = null
                (day2Layout as LinearLayout).background = null
                (day3Layout as LinearLayout).setBackgroundResource(R.drawable.calendar_week_header_selected)
                (day4Layout as LinearLayout).background = null
                (day5Layout as LinearLayout).background = null
                (day6Layout as LinearLayout).background = null
                (day7Layout as LinearLayout).background = null
                presenter as WeekPagerAdapter
                weekLayout as LinearLayout
                listView as ListView
                weekSchedule as List<InspectionCalendar>
                presenter.selectDay(weekLayout, listView, presenter.toCalendarDay((weekLayout.findViewById<View>(R.id.calendar_week_day_3) as TextView).text.toString()), weekSchedule)
            }
            // Kind 4 highlights day4Layout and reads calendar_week_day_4.
            4 -> {
                (day1Layout as LinearLayout).background = null
                (day2Layout as LinearLayout).background = null
                (day3Layout as LinearLayout).background = null
                (day4Layout as LinearLayout).setBackgroundResource(R.drawable.calendar_week_header_selected)
                (day5Layout as LinearLayout).background = null
                (day6Layout as LinearLayout).background = null
                (day7Layout as LinearLayout).background = null
                presenter as WeekPagerAdapter
                weekLayout as LinearLayout
                listView as ListView
                weekSchedule as List<InspectionCalendar>
                presenter.selectDay(weekLayout, listView, presenter.toCalendarDay((weekLayout.findViewById<View>(R.id.calendar_week_day_4) as TextView).text.toString()), weekSchedule)
            }
            // Kind 5 highlights day5Layout and reads calendar_week_day_5.
            5 -> {
                (day1Layout as LinearLayout).background = null
                (day2Layout as LinearLayout).background = null
                (day3Layout as LinearLayout).background = null
                (day4Layout as LinearLayout).background = null
                (day5Layout as LinearLayout).setBackgroundResource(R.drawable.calendar_week_header_selected)
                (day6Layout as LinearLayout).background = null
                (day7Layout as LinearLayout).background = null
                presenter as WeekPagerAdapter
                weekLayout as LinearLayout
                listView as ListView
                weekSchedule as List<InspectionCalendar>
                presenter.selectDay(weekLayout, listView, presenter.toCalendarDay((weekLayout.findViewById<View>(R.id.calendar_week_day_5) as TextView).text.toString()), weekSchedule)
            }
            // Kind 6 highlights day6Layout and reads calendar_week_day_6.
            6 -> {
                (day1Layout as LinearLayout).background = null
                (day2Layout as LinearLayout).background = null
                (day3Layout as LinearLayout).background = null
                (day4Layout as LinearLayout).background = null
                (day5Layout as LinearLayout).background = null
                (day6Layout as LinearLayout).setBackgroundResource(R.drawable.calendar_week_header_selected)
                (day7Layout as LinearLayout).background = null
                presenter as WeekPagerAdapter
                weekLayout as LinearLayout
                listView as ListView
                weekSchedule as List<InspectionCalendar>
                // As in every branch, selectDay runs after the backgrounds change, so the header
                // already shows the new selection when it is called.
                presenter.selectDay(weekLayout, listView, presenter.toCalendarDay((weekLayout.findViewById<View>(R.id.calendar_week_day_6) as TextView).text.toString()), weekSchedule)
            }
            else -> throw NullPointerException()
        }
    }
}
