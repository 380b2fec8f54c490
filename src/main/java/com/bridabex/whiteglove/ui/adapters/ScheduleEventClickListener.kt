/*
 * Click handler for entries in the week calendar. Kind 0 starts the custom event editor for a
 * result with the adapter's year and month and the event's day. Kind 1 opens rescheduling for the
 * inspection through the host WhiteGloveActivity's calendar fragment. owner must be a
 * WeekCalendarAdapter whose context is that activity, and event must be the type that kind
 * implies.
 */
package com.bridabex.whiteglove.ui.adapters

import android.content.Intent
import android.view.View
import androidx.core.app.ActivityCompat
import com.bridabex.whiteglove.logic.CalendarCustomEvent
import com.bridabex.whiteglove.logic.InspectionCalendar
import com.bridabex.whiteglove.ui.CalendarCustomEventActivity
import com.bridabex.whiteglove.ui.WhiteGloveActivity

class ScheduleEventClickListener(
    val kind: Int,
    val owner: Any,
    val event: Any
) : View.OnClickListener {
    override fun onClick(view: View) {
        // kind 0 opens a custom event, kind 1 reschedules an inspection
        when (kind) {
            0 -> {
                val calendarEventIntent = Intent((owner as WeekCalendarAdapter).context, CalendarCustomEventActivity::class.java)
                calendarEventIntent.putExtra("customEvent", event as CalendarCustomEvent)
                calendarEventIntent.putExtra("dotNetYear", owner.year)
                calendarEventIntent.putExtra("dotNetMonth", owner.month)
                calendarEventIntent.putExtra("dotNetDay", (event as CalendarCustomEvent).day)
                // The editor's result returns to the host activity under request code 1.
                ActivityCompat.startActivityForResult(owner.context as WhiteGloveActivity, calendarEventIntent, 1, null)
            }
            1 -> {
                val context = (owner as WeekCalendarAdapter).context as WhiteGloveActivity
                context.calendarFragment.openReschedule((event as InspectionCalendar).inspection)
            }
            else -> throw NullPointerException()
        }
    }
}
