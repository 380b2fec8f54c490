/*
 * Checks the copy of the loaded month to the device calendar provider, with Robolectric's
 * ShadowContentResolver answering queries through Rows cursors and recording inserts and deletes.
 * With both permissions granted and target calendar 7 chosen, opening the calendar inserts one
 * event per inspection into calendar 7. It deletes only the old event whose description carries
 * the app's marker. Without the permissions the setting turns off and the target account is
 * cleared, while the month still loads. Rows rewinds on close, so each query of a URI reads from
 * its first row again.
 */
package com.bridabex.whiteglove.calendar;

import android.Manifest;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.CalendarContract;

import com.bridabex.whiteglove.bl.calendar.CalendarModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** With its setting on and the calendar permissions held, the loaded month is copied to the device calendar. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCalendarSyncTest extends CalendarTestBase {

    @Test
    public void monthReplacesTheAppsEventsInTheDeviceCalendar() throws Exception {
        // Grants both read and write; the second test grants neither.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        prefs.setCalendarSyncToDeviceEnabled(true);
        // Target calendar id 7 must match the id the Calendars query returns below.
        prefs.setCalendarSyncTo(new CalendarModel(7, "ann.field@example.com", "com.google", "Ann"));
        // Robolectric's content resolver stands for the device's calendar provider.
        ShadowContentResolver device = shadowOf(app.getContentResolver());
        // The Calendars query answers one row whose column 0 is 7.
        device.setCursor(CalendarContract.Calendars.CONTENT_URI, new Rows(new Object[]{7L}));
        // Event 31 carries the app's marker text in its description and event 32 does not; only 31
        // should be treated as the app's.
        device.setCursor(CalendarContract.Events.CONTENT_URI, new Rows(
                new Object[]{31L, "Eval - Store #1001", "[Added by White Glove]\nPS: Do not modify this event", 0L},
                new Object[]{32L, "Dentist", "Mine", 0L}));

        openCalendar();

        List<String> titles = new ArrayList<>();
        // Every insert must target Events and calendar 7.
        for (ShadowContentResolver.InsertStatement insert : device.getInsertStatements()) {
            assertEquals(CalendarContract.Events.CONTENT_URI, insert.getUri());
            assertEquals(7L, (long) insert.getContentValues().getAsLong("calendar_id"));
            titles.add(insert.getContentValues().getAsString("title"));
        }
        assertTrue(titles.contains("Eval - Store #1001"));
        assertTrue(titles.contains("Eval - Store #1002"));
        assertTrue(titles.contains("Eval - Store #2001"));
        List<Uri> deleted = device.getDeletedUris();
        // The marked event is replaced and the user's own event is left alone.
        assertTrue(deleted.contains(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, 31)));
        assertFalse(deleted.contains(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, 32)));
        // A successful sync leaves the setting on.
        assertTrue(prefs.getCalendarSyncToDeviceEnabled());
    }

    @Test
    public void withoutThePermissionsSyncTurnsItselfOff() throws Exception {
        prefs.setCalendarSyncToDeviceEnabled(true);
        prefs.setCalendarSyncTo(new CalendarModel(7, "ann.field@example.com", "com.google", "Ann"));

        openCalendar();

        assertFalse(prefs.getCalendarSyncToDeviceEnabled());
        // Clearing the target leaves an empty account name.
        assertEquals("", prefs.getCalendarSyncTo().getAccountName());
        assertEquals(0, shadowOf(app.getContentResolver()).getInsertStatements().size());
        // Three stores' entries still load, so the failed sync does not stop the month from
        // loading.
        assertEquals(3, calendar.getCalendarData().entriesByStore.size());
    }

    /** Rows a query answers; closing rewinds them, so each query reads them anew. */
    static class Rows extends BaseCursor {
        /**
         * Indexed as rows[row][column].
         */
        final Object[][] rows;
        /**
         * -1 puts the cursor before the first row, as a fresh Cursor is.
         */
        int position = -1;

        Rows(Object[]... rows) {
            this.rows = rows;
        }

        @Override
        public boolean moveToNext() {
            // Pre-increments, so with two rows the calls give true, true, then false.
            return ++position < rows.length;
        }

        @Override
        public long getLong(int column) {
            // Going through Number lets a column hold an Integer or a Long.
            return ((Number) rows[position][column]).longValue();
        }

        @Override
        public int getInt(int column) {
            return ((Number) rows[position][column]).intValue();
        }

        @Override
        public String getString(int column) {
            return (String) rows[position][column];
        }

        @Override
        public void close() {
            // Rewinding here is what lets the same Rows answer a later query.
            position = -1;
        }
    }
}
