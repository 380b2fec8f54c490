package com.bridabex.whiteglove.ui.adapters

import android.content.Intent
import android.view.View
import com.bridabex.whiteglove.logic.InspectionCalendar
import com.bridabex.whiteglove.ui.WhiteGloveActivity

class ArrowClickListener(private val myAdapter: WeekCalendarAdapter) : View.OnClickListener {
    override fun onClick(view: View) {
        // The view's tag must hold an InspectionCalendar; any other tag throws on this cast.
        val item = view.tag as InspectionCalendar
        myAdapter.app.secondaryAccount = item.store
        val home = myAdapter.context as WhiteGloveActivity
        home.startLocationServiceIfNeeded()
        // The home screen then shows the Eval screen for that store (drawer row 1).
        home.startActivity(Intent(home, WhiteGloveActivity::class.java).putExtra("pos", 1)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
    }
}
