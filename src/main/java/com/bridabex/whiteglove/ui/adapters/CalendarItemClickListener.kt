/*
 * Handles a tap on a calendar row. It makes the tapped store the app's secondary account, starts
 * location service if needed, then reopens WhiteGloveActivity at drawer position 1. The view's tag
 * must hold an InspectionCalendar and the adapter's context must be a WhiteGloveActivity, or the
 * casts throw. CLEAR_TOP with SINGLE_TOP reuses an existing instance on top of the stack instead
 * of stacking a new one.
 */
package com.bridabex.whiteglove.ui.adapters

import android.content.Intent
import android.view.View
import com.bridabex.whiteglove.logic.InspectionCalendar
import com.bridabex.whiteglove.ui.WhiteGloveActivity

class CalendarItemClickListener(private val calendarListAdapter: CalendarListAdapter) : View.OnClickListener {

    override fun onClick(view: View) {
        val calendar = view.tag as InspectionCalendar
        calendarListAdapter.app.secondaryAccount = calendar.store

        val home = calendarListAdapter.context as WhiteGloveActivity
        home.startLocationServiceIfNeeded()
        // The home screen then shows the Eval screen for that store (drawer row 1).
        home.startActivity(Intent(home, WhiteGloveActivity::class.java).putExtra("pos", 1)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
    }
}
