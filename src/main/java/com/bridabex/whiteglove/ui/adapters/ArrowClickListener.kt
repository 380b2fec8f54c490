package com.bridabex.whiteglove.ui.adapters

import android.view.View
import com.bridabex.whiteglove.logic.InspectionCalendar
import com.bridabex.whiteglove.ui.WhiteGloveActivity

class ArrowClickListener(private val myAdapter: WeekCalendarAdapter) : View.OnClickListener {
    override fun onClick(view: View) {
        // The view's tag must hold an InspectionCalendar; any other tag throws on this cast.
        val item = view.tag as InspectionCalendar
        myAdapter.app.secondaryAccount = item.store
        (myAdapter.context as WhiteGloveActivity).startLocationServiceIfNeeded()
    }
}
