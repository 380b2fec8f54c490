/*
 * Covers custom calendar events from creation to deletion. The first test opens
 * CalendarCustomEventActivity from the calendar's add menu and sets type, store and start through
 * its spinners and pickers. It saves, then checks both CalendarEventStore and the calendar list
 * once the result comes back. The second test seeds an event straight into the store, edits its
 * title through its row, and deletes it from the editor's menu. events() reads the store for a day
 * of the seeded month, and position() reads spinner items. The home screen only shows a change
 * once receiveResult hands it the editor's result.
 */
package com.bridabex.whiteglove.calendar;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.database.CalendarEventStore;
import com.bridabex.whiteglove.logic.CalendarCustomEvent;
import com.bridabex.whiteglove.ui.CalendarCustomEventActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Custom events: added from the calendar's menu, edited and deleted from their row. */
@RunWith(RobolectricTestRunner.class)
public class CustomEventTest extends CalendarTestBase {

    @Test
    public void addedEventIsSavedAndShownAmongTheMonth() throws Exception {
        openCalendar();
        shadowOf(home).clickMenuItem(R.id.action_add_event);
        // Kept to answer the same request later through receiveResult.
        Intent add = shadowOf(home).getNextStartedActivityForResult().intent;
        CalendarCustomEventActivity editor = Robolectric.buildActivity(CalendarCustomEventActivity.class, add).setup().get();
        assertEquals("Add Custom Event", text(editor.getWindow().getDecorView(), R.id.view_custom_event_header));

        // Types are the role's activities that are not time off, without Travel; stores are the month's.
        Spinner types = editor.findViewById(R.id.spinnerEventType);
        Spinner stores = editor.findViewById(R.id.spinnerEventStore);
        // The spinners' adapters are filled after setup, so the test waits until both exist.
        waitFor(() -> types.getAdapter() != null && stores.getAdapter() != null);
        assertEquals(-1, position(types, "Travel"));
        assertEquals(-1, position(types, "Vacation"));
        // Four stores: one per store with an inspection in the shown month.
        assertEquals(4, stores.getAdapter().getCount());
        types.setSelection(position(types, "Training"));
        stores.setSelection(position(stores, "1002"));
        EditText title = editor.findViewById(R.id.editTextEventTitle);
        // The title hint follows the selections as "<type> - Store #<number>", and is updated
        // after them, hence the wait.
        waitFor(() -> "Training - Store #1002".equals(String.valueOf(title.getHint())));

        // Start sets the start (the 20th, 09:15); the end follows an hour later.
        editor.findViewById(R.id.btnEventStart).performClick();
        // The start button opens a date picker, then a time picker; each press idles the looper so
        // the next dialog exists.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(year, month - 1, 20);
        press(date, DialogInterface.BUTTON_POSITIVE);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 15);
        press(time, DialogInterface.BUTTON_POSITIVE);
        // Button text is MM/dd/yy plus 12-hour time; year % 100 gives two digits and %02d pads
        // them, so a year ending in 05 shows "05".
        String day = String.format(Locale.US, "%02d/20/%02d ", month, year % 100);
        assertEquals(day + "09:15 AM", text(editor.getWindow().getDecorView(), R.id.btnEventStart));
        // The end is set one hour after the chosen start.
        assertEquals(day + "10:15 AM", text(editor.getWindow().getDecorView(), R.id.btnEventEnd));

        editor.findViewById(R.id.btnSave).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // No title was typed, so the saved title is the hint.
        List<CalendarCustomEvent> saved = events(20);
        assertEquals(1, saved.size());
        assertEquals("Training - Store #1002", saved.get(0).getTitle());
        assertEquals("Training", saved.get(0).getType());
        assertEquals("1002", saved.get(0).getStoreNumber());

        // Null data is enough; the home screen reloads the month itself.
        shadowOf(home).receiveResult(add, Activity.RESULT_OK, null);
        ListView list = listView();
        assertEquals(5, list.getAdapter().getCount());
        // Rows are in date order, so the event on the 20th lands at index 3 among the month's five
        // rows.
        assertEquals("Training - Store #1002", text(list.getAdapter().getView(3, null, list), R.id.view_storeNumber_text_list));
    }

    @Test
    public void eventIsEditedAndDeletedFromItsRow() throws Exception {
        Calendar start = Calendar.getInstance();
        // Noon on the 8th; the end is 3600000 ms (one hour) later.
        start.set(year, month - 1, 8, 12, 0);
        CalendarEventStore store = new CalendarEventStore(app);
        store.open();
        // Saved before openCalendar so the first load already includes the event.
        store.save(new CalendarCustomEvent(-1, "Lunch with DA", "Office Work", "-", "", start.getTimeInMillis(), start.getTimeInMillis() + 3600000));
        openCalendar();

        ListView list = listView();
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Lunch with DA", text(row, R.id.view_storeNumber_text_list));
        // A custom event's reschedule link opens the editor for that event rather than the
        // reschedule screen.
        row.findViewById(R.id.layout_reschedule_list).performClick();
        Intent edit = shadowOf(home).getNextStartedActivityForResult().intent;
        CalendarCustomEventActivity editor = Robolectric.buildActivity(CalendarCustomEventActivity.class, edit).setup().get();
        // Given an existing event, the editor shows its update header.
        assertEquals("Update Custom Event", text(editor.getWindow().getDecorView(), R.id.view_custom_event_header));
        ((EditText) editor.findViewById(R.id.editTextEventTitle)).setText("Lunch with the DA");
        editor.findViewById(R.id.btnSave).performClick();
        assertEquals("Lunch with the DA", events(8).get(0).getTitle());
        // The edit updated the record in place: still exactly one event on the 8th.
        assertEquals(1, events(8).size());

        // Copies the edit intent but replaces customEvent with the record as now stored, so the
        // delete acts on the saved event.
        editor = Robolectric.buildActivity(CalendarCustomEventActivity.class, new Intent(edit)
                .putExtra("customEvent", events(8).get(0))).setup().get();
        shadowOf(editor).clickMenuItem(R.id.action_delete);
        // Deleting finishes the editor.
        assertTrue(editor.isFinishing());
        assertEquals(0, events(8).size());

        shadowOf(home).receiveResult(edit, Activity.RESULT_OK, null);
        list = listView();
        assertEquals(4, list.getAdapter().getCount());
        // The four remaining rows are the inspections; none is a custom event.
        for (int i = 0; i < 4; i++)
            assertFalse(list.getAdapter().getItem(i) instanceof CalendarCustomEvent);
    }

    /**
     * Opens a new store on each call and reads one day of the seeded month.
     */
    List<CalendarCustomEvent> events(int day) {
        CalendarEventStore store = new CalendarEventStore(app);
        store.open();
        return store.getEventsForPeriod(year, month, day);
    }

    /**
     * Compares items with equals and returns -1 when none matches, which the first test uses to
     * show that a type is absent.
     */
    static int position(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++)
            if (spinner.getAdapter().getItem(i).equals(item))
                return i;
        return -1;
    }
}
