package com.bridabex.whiteglove.ui.adapters

import android.view.View
import com.bridabex.whiteglove.logic.InspectionCalendar
import com.bridabex.whiteglove.ui.WhiteGloveActivity

class CalendarItemClickListener(private val calendarListAdapter: CalendarListAdapter) : View.OnClickListener {

    /**
     * The tag must hold an InspectionCalendar; its store becomes the current store before location
     * service may start.
     */
    override fun onClick(view: View) {
        val calendar = view.tag as InspectionCalendar
        calendarListAdapter.app.secondaryAccount = calendar.store

        (calendarListAdapter.context as WhiteGloveActivity).startLocationServiceIfNeeded()
    }
}
