/*
 * Tapping a day-view row makes that row's store the secondary account, calls
 * startLocationServiceIfNeeded, then returns to WhiteGloveActivity with extra pos set to 1.
 */
package com.bridabex.whiteglove.ui.adapters

import android.content.Intent
import android.view.View
import com.bridabex.whiteglove.logic.InspectionCalendar
import com.bridabex.whiteglove.ui.WhiteGloveActivity

internal class ScheduleRefreshClickListener(
    private val owner: CalendarDayAdapter
) : View.OnClickListener {
    override fun onClick(view: View) {
        val calendarEvent = view.tag as InspectionCalendar
        owner.app.setSecondaryAccount(calendarEvent.store)
        // The flags CLEAR_TOP and SINGLE_TOP close activities above a running WhiteGloveActivity
        // and deliver the intent to it through onNewIntent, rather than starting a new instance.
        val home = owner.context as WhiteGloveActivity
        home.startLocationServiceIfNeeded()
        // The home screen then shows the Eval screen for that store (drawer row 1).
        home.startActivity(Intent(home, WhiteGloveActivity::class.java).putExtra("pos", 1)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
    }
}
