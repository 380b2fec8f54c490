package com.bridabex.whiteglove.ui.adapters

import android.view.View
import com.bridabex.whiteglove.logic.FCCalendar
import com.bridabex.whiteglove.ui.WhiteGloveActivity

private class ArrowClickListener(private val myAdapter: WeekCalendarAdapter) : View.OnClickListener {
    override fun onClick(view: View) {
        // The view's tag must hold an FCCalendar; any other tag throws on this cast.
        val item = view.tag as FCCalendar
        myAdapter.app.secondaryAccount = item._store
        (myAdapter.context as WhiteGloveActivity).startLocationServiceIfNeeded()
    }
}
