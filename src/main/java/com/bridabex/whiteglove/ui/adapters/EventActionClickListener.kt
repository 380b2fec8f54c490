/*
 * Click handler for calendar list rows, with three kinds. Kind 0 opens the custom event editor for
 * a result, using the adapter's year and month and the event's day. Kind 1 asks the home
 * activity's calendar fragment to reschedule the inspection. Kind 2 serves store picking in
 * EvalStoreSelectionActivity. For kind 2, target is that activity, and the tapped row's
 * InspectionCalendar is read from view.tag rather than from target.
 */
package com.bridabex.whiteglove.ui.adapters

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.core.app.ActivityCompat
import com.bridabex.whiteglove.logic.CalendarCustomEvent
import com.bridabex.whiteglove.logic.InspectionCalendar
import com.bridabex.whiteglove.ui.CalendarCustomEventActivity
import com.bridabex.whiteglove.ui.EvalStoreSelectionActivity
import com.bridabex.whiteglove.ui.WhiteGloveActivity

class EventActionClickListener(
    val kind: Int,
    val owner: Any,
    val target: Any
) : View.OnClickListener {
    override fun onClick(view: View) {
        // kind 0 opens a custom event, kind 1 reschedules an inspection, kind 2 picks a store
        when (kind) {
            0 -> {
                val calendarEventIntent = Intent((owner as CalendarListAdapter).context, CalendarCustomEventActivity::class.java)
                calendarEventIntent.putExtra("customEvent", target as CalendarCustomEvent)
                calendarEventIntent.putExtra("dotNetYear", owner.year)
                calendarEventIntent.putExtra("dotNetMonth", owner.month)
                calendarEventIntent.putExtra("dotNetDay", (target as CalendarCustomEvent).day)
                ActivityCompat.startActivityForResult(owner.context as WhiteGloveActivity, calendarEventIntent, 1, null)
            }
            1 -> {
                val context = (owner as CalendarListAdapter).context as WhiteGloveActivity
                context.calendarFragment.openReschedule((target as InspectionCalendar).inspection)
            }
            2 -> {
                // Outside select mode the tap picks a store and returns: the row's store becomes
                // the app's secondary account, and the activity closes with a result.
                if (!(target as EvalStoreSelectionActivity).selectMode) {
                    val calendarEvent = view.tag as InspectionCalendar
                    (owner as CalendarListAdapter).app.setSecondaryAccount(calendarEvent.store)
                    // setResult(-1) is Activity.RESULT_OK, and the caller reads the chosen store
                    // number from the "store" extra.
                    val returnResultIntent = Intent()
                    returnResultIntent.putExtra("store", calendarEvent.store.storeNumber)
                    (target as Activity).setResult(-1, returnResultIntent)
                    (target as Activity).finish()
                } else {
                    // In select mode the activity stays open and receives the store id and number
                    // through selectStore instead of finishing.
                    val calendarEvent = view.tag as InspectionCalendar
                    (target as EvalStoreSelectionActivity).selectStore(calendarEvent.store.storeId, calendarEvent.store.storeNumber)
                }
            }
            else -> throw NullPointerException()
        }
    }
}
