/*
 * Click handler for entries in a calendar day view. Kind 0 starts CalendarCustomEventActivity with
 * the custom event, the adapter's year and month, and the event's own day. Kind 1 asks the host
 * activity's calendar fragment to reschedule the entry's inspection. owner and event are typed Any
 * and are cast in each branch, so they must match kind or the click throws ClassCastException.
 */
package com.bridabex.whiteglove.ui.adapters

import android.content.Intent
import android.view.View
import androidx.core.app.ActivityCompat
import com.bridabex.whiteglove.logic.CalendarCustomEvent
import com.bridabex.whiteglove.logic.InspectionCalendar
import com.bridabex.whiteglove.ui.CalendarCustomEventActivity
import com.bridabex.whiteglove.ui.WhiteGloveActivity

class CalendarEventClickListener(
    val kind: Int,
    val owner: Any,
    val event: Any
) : View.OnClickListener {
    override fun onClick(view: View) {
        // kind 0 opens a custom event, kind 1 reschedules an inspection
        when (kind) {
            0 -> {
                val calendarEventIntent = Intent((owner as CalendarDayAdapter).context, CalendarCustomEventActivity::class.java)
                calendarEventIntent.putExtra("customEvent", event as CalendarCustomEvent)
                calendarEventIntent.putExtra("dotNetYear", owner.year)
                calendarEventIntent.putExtra("dotNetMonth", owner.month)
                calendarEventIntent.putExtra("dotNetDay", (event as CalendarCustomEvent).day)
                // The result comes back under request code 1, and owner.context must be a
                // WhiteGloveActivity for this cast and for the later rescheduling branch.
                ActivityCompat.startActivityForResult(owner.context as WhiteGloveActivity, calendarEventIntent, 1, null)
            }
            1 -> {
                val context = (owner as CalendarDayAdapter).context as WhiteGloveActivity
                context.calendarFragment.openReschedule((event as InspectionCalendar).inspection)
            }
            else -> throw NullPointerException()
        }
    }
}
