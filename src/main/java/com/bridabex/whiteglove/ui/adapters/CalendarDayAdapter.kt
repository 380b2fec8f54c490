/*
 * Renders the rows of a calendar list, where each item is either a custom event or an inspection,
 * and each kind has its own layout. getItemViewType and getViewTypeCount let the ListView recycle
 * rows by kind, so a reused convertView always matches the item's layout. Custom-event rows show a
 * formatted start time, a title and details, plus activity and store sections that are hidden when
 * those fields are empty. Inspection rows show store details with fallback text, a store image and
 * a reschedule link that depends on the session and the inspection status. The time column depends
 * on the type passed in: "day" shows the inspection time and "month" shows MM/dd.
 */
package com.bridabex.whiteglove.ui.adapters

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.squareup.picasso.Picasso
import com.bridabex.whiteglove.R
import com.bridabex.whiteglove.WhiteGloveApp
import com.bridabex.whiteglove.bl.calendar.MediaHelper
import com.bridabex.whiteglove.bl.calendar.TextHelper
import com.bridabex.whiteglove.logic.CalendarCustomEvent
import com.bridabex.whiteglove.logic.DateLookup
import com.bridabex.whiteglove.logic.InspectionCalendar
import com.bridabex.whiteglove.logic.SessionManager
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * month is 1-based, since it is turned into a Calendar month with month - 1. Any type other than
 * "day" or "month" leaves the time column at "N/A".
 */
class CalendarDayAdapter(
    context: Context,
    private val items: List<DateLookup>,
    private val type: String,
    val month: Int,
    val year: Int
) : ArrayAdapter<DateLookup>(context, 0, items) {

    /**
     * The cast throws ClassCastException at construction if the application object is not a
     * WhiteGloveApp.
     */
    val app = context.applicationContext as WhiteGloveApp
    /**
     * Read on every inspection row to decide whether rescheduling is offered.
     */
    private val session: SessionManager = SessionManager(context)

    override fun getItemViewType(position: Int): Int {
        // Must use the same test as the layout choice in getView: 1 for custom events and 0 for
        // inspections. ListView only passes back a convertView of the same type, so a recycled row
        // already has the right layout.
        return if (items[position] is CalendarCustomEvent) 1 else 0
    }

    override fun getViewTypeCount(): Int {
        // Matches the two values getItemViewType returns, which must lie in 0 until 2.
        return 2
    }

    /**
     * A row is inflated only when there is nothing to recycle. Every view below is set, hidden or
     * shown on each call, because a recycled row keeps the text, visibility and listeners of its
     * previous item.
     */
    @SuppressLint("ViewHolder")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val calendarRow = convertView
            ?: (context as Activity).layoutInflater
                .inflate(
                    if (items[position] is CalendarCustomEvent) R.layout.calendar_day_listview_custom_item_row else R.layout.calendar_day_listview_item_row,
                    parent,
                    false
                )

        if (items[position] is CalendarCustomEvent) {
            val data = items[position] as CalendarCustomEvent

            // Time
            val timeTxt = calendarRow.findViewById<TextView>(R.id.view_time_txt)
            // startTime is read as epoch milliseconds and printed on a 24-hour clock in the
            // device's default time zone, so 9:05 pm shows as "21:05".
            timeTxt.text = SimpleDateFormat("HH:mm", Locale.US).format(Date(data.startTime))

            // Reschedule Layout
            val layoutRecshedule = calendarRow.findViewById<LinearLayout>(R.id.layout_reschedule)
            // The first argument is 0 for custom events and 1 for the inspection reschedule link
            // below, which lets CalendarEventClickListener tell the two cases apart.
            layoutRecshedule.setOnClickListener(CalendarEventClickListener(0, this, data))

            // Title
            val textTitle = calendarRow.findViewById<TextView>(R.id.view_title_text)
            textTitle.text = data.title

            // Details
            val textDetails = calendarRow.findViewById<TextView>(R.id.view_details_text)
            textDetails.text = data.details

            // Activity
            if (!data.type.isNullOrBlank() && data.type != "-") {
                // Shown only when type is non-null, not blank and not "-". The else branch hides
                // the section so a recycled row does not keep an earlier event's activity.
                val layoutActivity = calendarRow.findViewById<LinearLayout>(R.id.view_activity_layout)
                layoutActivity.visibility = View.VISIBLE

                val textActivity = calendarRow.findViewById<TextView>(R.id.view_activity_text)
                textActivity.text = data.type
            } else {
                calendarRow.findViewById<LinearLayout>(R.id.view_activity_layout).visibility = View.GONE
            }

            // Store Number
            if (!data.storeNumber.isNullOrBlank() && data.storeNumber != "-") {
                // Follows the same rule as the activity section: the row is hidden for null, blank
                // or "-" store numbers.
                val layoutStore = calendarRow.findViewById<LinearLayout>(R.id.view_store_layout)
                layoutStore.visibility = View.VISIBLE

                val textStore = calendarRow.findViewById<TextView>(R.id.view_store_text)
                textStore.text = data.storeNumber
            } else {
                calendarRow.findViewById<LinearLayout>(R.id.view_store_layout).visibility = View.GONE
            }

        } else {

            // Views
            val timeTxt = calendarRow.findViewById<TextView>(R.id.view_time_txt)
            val storeIdText = calendarRow.findViewById<TextView>(R.id.view_storeNumber_text)
            val storeAddress1Text = calendarRow.findViewById<TextView>(R.id.view_storeAddress_text)
            val storeAddress2Text = calendarRow.findViewById<TextView>(R.id.view_storeCityState_text)
            val storeOwnerText = calendarRow.findViewById<TextView>(R.id.view_storeOwner_text)
            val storeOwnerNumberText = calendarRow.findViewById<TextView>(R.id.view_storeOwnerNumber_text)
            val storeManagerText = calendarRow.findViewById<TextView>(R.id.view_storeManager_text)
            val storeManagerNumberText = calendarRow.findViewById<TextView>(R.id.view_storeManagerNumber_text)
            val waiverIcon = calendarRow.findViewById<ImageView>(R.id.view_waiver_icon)
            val iconResched = calendarRow.findViewById<ImageView>(R.id.view_reschedule_icon)
            val layoutResched = calendarRow.findViewById<LinearLayout>(R.id.layout_reschedule)
            val arrowBtn = calendarRow.findViewById<ImageButton>(R.id.btnArrow)
            val storePic = calendarRow.findViewById<ImageView>(R.id.view_store_pic)

            // Retrieve data
            val data = items[position] as InspectionCalendar

            // Request Reschedule link
            val isAvailable = session.isAvailable()
            // The reschedule link works only when the session reports availability and the
            // inspection status is 4. Otherwise the icon is hidden and the listener is cleared, so
            // a recycled row cannot reschedule a different inspection.
            if(isAvailable!! && data.inspection.status == 4) {
                iconResched.visibility = View.VISIBLE
                layoutResched.isClickable = true
                layoutResched.setOnClickListener(CalendarEventClickListener(1, this, data))
            } else {
                iconResched.visibility = View.GONE
                layoutResched.isClickable = false
                layoutResched.setOnClickListener(null)
            }

            // Arrow button
            arrowBtn.tag = data
            arrowBtn.isClickable = true
            arrowBtn.setOnClickListener(ScheduleRefreshClickListener(this))

            // Display store image
            Picasso.with(context)
                .load("${data.store.imageUrl}${MediaHelper.getSizeQuery(context, 100)}")
                .into(storePic)

            // Textify our data!
            val textHelper = TextHelper()

            // Stays "N/A" unless type is "day" or "month".
            var time = "N/A"
            if (type == "day") {
                time = textHelper.nonBlankOrDefault(data.inspection.time, "N/A")
            } else if (type == "month") {
                val sdf = SimpleDateFormat("MM/dd", Locale.US)
                val cal = Calendar.getInstance()
                // Calendar months are 0-based, so month 3 with inspection day 7 sets index 2 and
                // formats as "03/07". The current time of day is kept, but it is not printed.
                cal.set(year, month - 1, data.inspection.day)

                time = sdf.format(cal.time)
            }

            timeTxt.text = time
            // The "#" prefix is added even when the fallback text is used.
            storeIdText.text = "#${textHelper.nonBlankOrDefault(data.store.storeNumber, "<Restaurant No. not listed>")}"
            storeAddress1Text.text = textHelper.chooseText(data.store.address, data.store.address2, "<Address not listed>", ", ")
            storeAddress2Text.text = textHelper.chooseText(data.store.city, data.store.state, "<City & State not listed>", ", ")
            storeOwnerText.text = "Owner: ${textHelper.chooseText(data.store.ownerFirstName, data.store.ownerLastName, "<not listed>", " ")}"
            storeOwnerNumberText.text = textHelper.nonBlankOrDefault(data.store.ownerPhoneNumber, "<Phone No. not listed>")
            storeManagerText.text = "Manager: ${textHelper.chooseText(data.store.managerFirstName, data.store.managerLastName, "<not listed>", " ")}"
            storeManagerNumberText.text = "${textHelper.nonBlankOrDefault(data.store.managerPhoneNumber, "<Phone No. not listed>")}\n"

            // Waiver
            if (data.store.hasWaivers) waiverIcon.visibility = View.VISIBLE else waiverIcon.visibility = View.INVISIBLE

        }

        // The same view is returned whether it was inflated or recycled.
        return calendarRow
    }
}
