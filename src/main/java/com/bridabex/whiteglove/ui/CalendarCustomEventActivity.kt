/*
 * A screen for creating or editing one custom calendar event. onCreate reads the intent extras. An
 * existing event fills the fields and turns on editing mode; otherwise year, month and day seed a
 * new start time and an end time one hour later. startDate and endDate are shared with the picker
 * listeners, and syncStartDate and syncEndDate keep the end from falling before the start. The
 * type and store spinners are filled by populateTypeSpinner and populateStoreSpinner. Save writes
 * the event to CalendarEventStore and then to the external calendar, while the delete menu item
 * removes it by eventId.
 */
package com.bridabex.whiteglove.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import app.common.ui.util.ActivityHelper
import com.bridabex.whiteglove.R
import com.bridabex.whiteglove.WhiteGloveApp
import com.bridabex.whiteglove.logic.Activity2
import com.bridabex.whiteglove.logic.CalendarCustomEvent
import com.bridabex.whiteglove.logic.InspectionCalendar
import com.bridabex.whiteglove.logic.WhiteGlovePreferences
import com.bridabex.whiteglove.bl.calendar.CalendarUtilsKt
import com.bridabex.whiteglove.bl.calendar.FeedbackHelper
import com.bridabex.whiteglove.bl.tasks.AvailableActivitiesTask
import com.bridabex.whiteglove.bl.tasks.RestaurantLoadTask
import com.bridabex.whiteglove.database.CalendarEventStore
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

@SuppressLint("SimpleDateFormat")
class CalendarCustomEventActivity : BaseActivity() {
    /**
     * True only when the intent carried "customEvent". It picks the header text and controls
     * whether the delete menu item is visible.
     */
    private var editing: Boolean = false
    private var year = 0
    /**
     * The month is 1-based: onCreate subtracts 1 before writing it to Calendar.MONTH, and it is
     * passed unchanged to RestaurantLoadTask.
     */
    private var month = 0
    private var day = 0
    /**
     * Null means the screen is adding a new event, so btnSave_onClick creates a fresh
     * CalendarCustomEvent.
     */
    private var customEvent: CalendarCustomEvent? = null
    private var deleteMenuItem: MenuItem? = null
    private var titleField: EditText? = null
    private var detailsField: EditText? = null
    var typeSpinner: Spinner? = null
    var storeSpinner: Spinner? = null
    private var startButton: Button? = null
    private var endButton: Button? = null
    private var thisActivity = java.lang.Boolean.valueOf(false)
    private var title = ""
    private var details = ""
    var eventType = ""
    var storeName = ""
    /**
     * Both start as the current moment. For a new event only the date fields are overwritten, so
     * the current hour and minute are kept.
     */
    var startDate = Calendar.getInstance()
    var endDate = Calendar.getInstance()
    /**
     * Formats the start and end button labels as two-digit month/day/year with a 12-hour clock and
     * an AM/PM marker, using US symbols.
     */
    private val dateFormat = SimpleDateFormat("MM/dd/yy hh:mm a", Locale.US)

    /**
     * A result code of 0 has the same value as Activity.RESULT_CANCELED, so the caller sees a
     * cancel.
     */
    fun btnCancel_onClick(view: View?) {
        ActivityHelper.finishWithResult(this, 0)
    }

    /**
     * Copies the form into either the event being edited or a new one, saves it locally, then
     * pushes it to the external calendar with the id that the store returned.
     */
    fun btnSave_onClick(v: View) {
        var eventChange: CalendarCustomEvent? = customEvent
        if (eventChange == null) {
            // Create new
            eventChange = CalendarCustomEvent()
        }

        // A blank or whitespace-only title falls back to the hint built by updateTitleHint, and to
        // "-" when there is no hint.
        eventChange.title = if (!titleField?.text?.trim().isNullOrEmpty()) titleField?.text?.trim().toString() else (titleField?.hint ?: "-").toString()
        eventChange.details = detailsField?.text?.trim()?.toString() ?: ""
        // An empty spinner has no selected item, so "-" is stored.
        eventChange.type = typeSpinner?.selectedItem as String? ?: "-"
        eventChange.storeNumber = storeSpinner?.selectedItem as String? ?: "-"
        // Times are stored as epoch milliseconds, which are read back through Date in onCreate.
        eventChange.startTime = startDate.time.time
        eventChange.endTime = endDate.time.time
        var eventId: Long
        val eventStore = CalendarEventStore(this).also { it.open() }
        eventId = eventStore.save(eventChange)
        // The id is written back before the external insert so that the event passed on carries
        // its stored id.
        eventChange.eventId = eventId
        CalendarUtilsKt.insertCustomEventInExternalCalendar(this, eventChange)
        this.setResult(Activity.RESULT_OK)
        finish()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.calendar_add_event)

        // Show the Up button in the action bar.
        val actionBar = supportActionBar
        actionBar?.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD)
        actionBar?.setDisplayShowTitleEnabled(true)
        actionBar?.setDisplayHomeAsUpEnabled(true)

        val extras = intent.extras
        if (extras != null) {
            year = extras.getInt("dotNetYear")
            month = extras.getInt("dotNetMonth")
            if (extras.containsKey("customEvent")) {
                // The as? cast gives null if the parcel is some other type. The fields then fall
                // back to "" and both times to epoch 0, yet editing is still set to true.
                customEvent = extras.getParcelable<Parcelable>("customEvent") as? CalendarCustomEvent
                title = customEvent?.title ?: ""
                details = customEvent?.details ?: ""
                eventType = customEvent?.type ?: ""
                storeName = customEvent?.storeNumber ?: ""
                startDate.setTime(Date(customEvent?.startTime ?: 0L))
                endDate.setTime(Date(customEvent?.endTime ?: 0L))
                editing = true
            }
            else {
                // New event: only year, month and day are replaced, and seconds and milliseconds
                // are zeroed. Example: opened at 14:37 for day 9, the start is 14:37 and the end
                // is 15:37 on day 9.
                day = extras.getInt("dotNetDay")
                startDate.set(Calendar.YEAR, year)
                startDate.set(Calendar.MONTH, month - 1)
                startDate.set(Calendar.DAY_OF_MONTH, day)
                startDate.set(Calendar.SECOND, 0)
                startDate.set(Calendar.MILLISECOND, 0)
                endDate.set(Calendar.YEAR, year)
                endDate.set(Calendar.MONTH, month - 1)
                endDate.set(Calendar.DAY_OF_MONTH, day)
                // Calendar is lenient by default, so hour 23 + 1 = 24 rolls the end over to 00 on
                // the next day.
                endDate.set(Calendar.HOUR_OF_DAY, endDate.get(Calendar.HOUR_OF_DAY) + 1)
                endDate.set(Calendar.SECOND, 0)
                endDate.set(Calendar.MILLISECOND, 0)
            }
        }

        // Bind event title
        val header = findViewById<TextView>(R.id.view_custom_event_header)
        // The header text is fixed in code rather than taken from a resource.
        header.text = if (editing) "Update Custom Event" else "Add Custom Event"

        titleField = findViewById(R.id.editTextEventTitle)
        detailsField = findViewById(R.id.editTextEventDetails)
        typeSpinner = findViewById(R.id.spinnerEventType)
        storeSpinner = findViewById(R.id.spinnerEventStore)
        startButton = findViewById(R.id.btnEventStart)
        endButton = findViewById(R.id.btnEventEnd)

        // Setup the event name hint
        updateTitleHint()

        // User entered title
        if (titleField != null) titleField!!.setText(title)
        if (detailsField != null) detailsField!!.setText(details)

        // Populate event type spinner
        loadActivities()

        // Populate store spinner
        loadStores()

        // Recalc start and end times
        syncEndDate()
        // The end button runs a date picker and then a time picker. The start button below is
        // wired the same way with its own listeners. The two date sync helpers run before the
        // listeners are attached so the buttons show their initial text.
        val endListener = CalendarTimeSetListenerTwo(this)
        val endListenerThen = CalendarDateTimeSetListener(this, endListener)
        endButton?.setOnClickListener(CalendarDatePickerClickListenerB(this, endListenerThen))

        syncStartDate()
        val timeListener = CalendarTimeSetListener(this)
        val timeListenerThen = CalendarDateSetThenTimeListener(this, timeListener)
        startButton?.setOnClickListener(CalendarDatePickerClickListener(this, timeListenerThen))
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.menuInflater.inflate(R.menu.calendar_add_event, menu)
        // Kept so that onPrepareOptionsMenu can show or hide delete according to editing.
        deleteMenuItem = menu?.findItem(R.id.action_delete)

        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        // Becomes true once the activity is being destroyed.
        thisActivity = java.lang.Boolean.valueOf(true)
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The action bar Up button behaves exactly like cancel.
            android.R.id.home -> {
                btnCancel_onClick(null)
                return true
            }
            // Reloads both spinner sources and then falls through to the super call.
            R.id.action_refresh -> {
                loadActivities()
                loadStores()
            }
            R.id.action_delete -> {
                val eventChange = customEvent
                // Only an event being edited can be deleted; on a new event this branch does
                // nothing.
                if (eventChange != null) {
                    val eventStore = CalendarEventStore(this).also { it.open() }
                    eventStore.deleteById(eventChange.eventId)
                    this.setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Delete is shown only while an existing event is being edited.
        deleteMenuItem?.setVisible(editing)

        return super.onPrepareOptionsMenu(menu)
    }

    fun showAppInfo(view: View) {
        FeedbackHelper(this).showVersionDialog()
    }

    /**
     * Builds the title hint from the selected type and store. Example: a type item "Visit" and
     * store "42" give "Visit - Store #42". The placeholder "-" adds no store part. When no type is
     * selected, the store part is appended to whatever hint is already there.
     */
    fun updateTitleHint() {
        val typeHint = typeSpinner?.selectedItem
        if (typeHint != null) {
            titleField?.hint = typeHint.toString()
        }

        val storeHint = storeSpinner?.selectedItem
        if (storeHint != null && storeHint != "-") {
            titleField?.hint = "${titleField?.hint} - Store #${storeHint}"
        }
    }

    /**
     * Runs after the end time changes. If the end is now before the start, the start moves to the
     * end's day and minute, one hour earlier. Example: end 09:15 against start 10:00 sets the
     * start to 08:15. Hour 0 becomes -1, which leniently rolls back to 23 on the previous day. The
     * end label is refreshed every time.
     */
    fun syncStartDate() {
        // Sync start date
        if (endDate < startDate) {
            startDate[Calendar.YEAR] = endDate[Calendar.YEAR]
            startDate[Calendar.MONTH] = endDate[Calendar.MONTH]
            startDate[Calendar.DAY_OF_MONTH] = endDate[Calendar.DAY_OF_MONTH]
            startDate[Calendar.HOUR_OF_DAY] = endDate[Calendar.HOUR_OF_DAY] - 1
            startDate[Calendar.MINUTE] = endDate[Calendar.MINUTE]
            startButton?.text = dateFormat.format(startDate.time)
        }
        endButton?.text = dateFormat.format(endDate.time)
    }

    /**
     * The mirror of syncStartDate, run after the start changes. An end before the start is moved
     * to one hour after it, and hour 23 + 1 rolls forward a day. The start label is always
     * refreshed.
     */
    fun syncEndDate() {
        // Recalc end date if needed
        if (endDate < startDate) {
            endDate[Calendar.YEAR] = startDate[Calendar.YEAR]
            endDate[Calendar.MONTH] = startDate[Calendar.MONTH]
            endDate[Calendar.DAY_OF_MONTH] = startDate[Calendar.DAY_OF_MONTH]
            endDate[Calendar.HOUR_OF_DAY] = startDate[Calendar.HOUR_OF_DAY] + 1
            endDate[Calendar.MINUTE] = startDate[Calendar.MINUTE]
            endButton?.text = dateFormat.format(endDate.time)
        }
        startButton?.text = dateFormat.format(startDate.time)
    }

    private fun loadActivities() {
        // Load time track activities
        val app: WhiteGloveApp = this.applicationContext as WhiteGloveApp
        // Uses the cached activity list only when it is non-empty and its last refresh stamp
        // matches today. Otherwise AvailableActivitiesTask is started instead of filling the
        // spinner here.
        val timeTrackActivities = app.getNearbyStores()

        val calNow = Calendar.getInstance()
        // The stamp is built from Calendar.MONTH, which is zero-based, so the month is one less
        // than the calendar month, and none of the parts are zero-padded.
        if (timeTrackActivities == null || timeTrackActivities.isEmpty() || !WhiteGlovePreferences.getInstance(this).timeTrackActivitiesSelectionLastRefresh.equals("${calNow.get(Calendar.MONTH)}/${calNow.get(Calendar.DATE)}/${calNow.get(Calendar.YEAR)}", ignoreCase = true)) {
            val eventLoadTask = AvailableActivitiesTask(this, true)
            eventLoadTask.execute()
        }
        else {
            populateTypeSpinner(timeTrackActivities)
        }
    }

    private fun loadStores() {
        // Load stores for selected month
        val storeLoadTask = RestaurantLoadTask(this, 1, month, year, true)
        storeLoadTask.execute()
    }

    /**
     * Fills the store spinner with "-" first, then each distinct store number from the
     * inspections. The HashSet gives no fixed order after the "-" entry.
     */
    fun populateStoreSpinner(fcCalendar: InspectionCalendar) {
        val spinnerArray: MutableList<String> = ArrayList()
        val uniqueStores = HashSet<String>()
        spinnerArray.add("-")
        for (item in fcCalendar.inspections) {
            uniqueStores.add(item.storeNumber)
        }
        spinnerArray.addAll(uniqueStores)
        val storeSpinnerItems = spinnerArray.toTypedArray<String>()
        val storeSpinnerArrayAdapter =
            ArrayAdapter(this, android.R.layout.simple_spinner_item, storeSpinnerItems)
        storeSpinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        storeSpinner?.adapter = storeSpinnerArrayAdapter

        // Title builder
        storeSpinner?.onItemSelectedListener = CalendarSpinnerSelectListener(this)

        // See if we have a selected store
        if (storeName.isNotEmpty()) {
            // An event saved with no store holds "-", which matches index 0 here. A store number
            // not in the list gives indexOf -1.
            storeSpinner?.setSelection(spinnerArray.indexOf(storeName))
        }
    }

    /**
     * Keeps activities that are not time off, that list the session role, and that are not named
     * Eval or Travel in any letter case.
     */
    fun populateTypeSpinner(timeTrackActivities: List<Activity2>) {
        // Filter only role appropriate activities and add their names
        val validTimeTrackActivities = ArrayList<Activity2>()
        for (option in timeTrackActivities) {
            // The preferences instance is looked up again for each option.
            var isActivity = option.isTimeOff == 0 && option.roles.contains(WhiteGlovePreferences.getInstance(this).sessionRole)
            if (isActivity) {
                // Exclude eval & travel
                if (option.name.equals("Eval", ignoreCase = true) || option.name.equals("Travel", ignoreCase = true)) {
                    isActivity = false
                }
            }
            if (isActivity) {
                validTimeTrackActivities.add(option)
            }
        }
        val activityMapper = validTimeTrackActivities.map { a -> a.name }

        // Activities are the spinner option.
        val typeSpinnerItems = activityMapper.toTypedArray<String>()
        val typeSpinnerAdapter =
            ArrayAdapter(this, android.R.layout.simple_spinner_item, typeSpinnerItems)
        typeSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        typeSpinner?.adapter = typeSpinnerAdapter

        // Title builder
        typeSpinner?.onItemSelectedListener = CalendarTypeSelectListener(this)

        // See if we have a selected event type
        if (eventType.isNotEmpty()) {
            // If the saved type is no longer offered, indexOf returns -1.
            typeSpinner?.setSelection(activityMapper.indexOf(eventType))
        }
    }
}
