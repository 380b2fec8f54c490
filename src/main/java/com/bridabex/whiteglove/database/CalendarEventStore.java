/*
 * Saves user-created calendar events in the CalendarCustomEvents table and reads them back by time
 * range. open() loads db from DatabaseHelper. Until then every method checks db for null: save
 * returns -1, deleteById returns false and the queries return empty lists. save inserts when the
 * event id is the -1 sentinel and updates by pkId otherwise. getEventsForPeriod turns a year, a
 * month and an optional day into a start and end Date, and getEventsBetween matches those against
 * the stored start time in epoch milliseconds.
 */
package com.bridabex.whiteglove.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bridabex.whiteglove.logic.CalendarCustomEvent;
import com.bridabex.whiteglove.bl.calendar.DateUtilsKt;
import com.bridabex.whiteglove.core.DatabaseHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class CalendarEventStore {
    /**
     * Null until open(), which every method here allows for.
     */
    private SQLiteDatabase db;
    private final Context context;

    public CalendarEventStore(Context _context) {
        this.context = _context;
    }

    /**
     * Returns the new row id after an insert, the event's own id after an update, or -1 when the
     * store is not open. For example, an event with id -1 is inserted and might get id 7; saving
     * it again with id 7 updates the row where pkId = 7 and returns 7, even if no row matched.
     */
    public final long save(CalendarCustomEvent calendarCustomEvent) {
        long eventId = -1;
        SQLiteDatabase sqLiteDatabase = db;
        if (sqLiteDatabase != null) {
            ContentValues cv = new ContentValues();
            cv.put("title", calendarCustomEvent.getTitle());
            cv.put("type", calendarCustomEvent.getType());
            cv.put("storeNumber", calendarCustomEvent.getStoreNumber());
            cv.put("details", calendarCustomEvent.getDetails());
            cv.put("start", calendarCustomEvent.getStartTime());
            cv.put("end", calendarCustomEvent.getEndTime());

            // An id of -1 marks an event that has never been saved.
            if (calendarCustomEvent.getEventId() == -1L) {
                eventId = sqLiteDatabase.insert("CalendarCustomEvents", null, cv);
            } else {
                sqLiteDatabase.update("CalendarCustomEvents", cv, "pkId = ?", new String[] { String.valueOf(calendarCustomEvent.getEventId()) });
                eventId = calendarCustomEvent.getEventId();
            }
        }
        return eventId;
    }

    public final boolean deleteById(long eventId) {
        // An event with the -1 sentinel was never stored, so the method returns false without
        // running a query.
        if (eventId != -1) {
            SQLiteDatabase sqLiteDatabase = db;
            int deletedRows = sqLiteDatabase != null ? sqLiteDatabase.delete("CalendarCustomEvents", "pkId = ?", new String[] { String.valueOf(eventId) }) : 0;
            return deletedRows > 0;
        } else {
            return false;
        }
    }

    public final List<CalendarCustomEvent> getEventsBetween(Date fromDate, Date toDate) {
        List<CalendarCustomEvent> eventList = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = db;
        if (sqLiteDatabase != null) {
            // Both bounds are inclusive and only the start column is compared. An event that
            // starts inside the range is returned even if it ends after the range; one that starts
            // before the range is left out.
            Cursor result = sqLiteDatabase.rawQuery("SELECT * FROM CalendarCustomEvents WHERE start >= ? AND start <= ?", new String[] { String.valueOf(fromDate.getTime()), String.valueOf(toDate.getTime()) });
            while (result.moveToNext()) {
                // Reading by position requires the column order pkId, title, type, storeNumber,
                // details, start, end.
                long eventId = result.getLong(0);
                String title = result.getString(1);
                String type = result.getString(2);
                String storeNumber = result.getString(3);
                String details = result.getString(4);
                long startTime = result.getLong(5);
                long endTime = result.getLong(6);
                eventList.add(new CalendarCustomEvent(eventId, title, type, storeNumber, details, startTime, endTime));
            }
            result.close();
        }
        return eventList;
    }

    // Without a day the whole month is returned, otherwise only that day
    public final List<CalendarCustomEvent> getEventsForPeriod(int year, int month, Integer day) {
        if (day == null) {
            // Month case: both bounds come from the first of the month, widened to the month's
            // beginning and end by the date helpers.
            Date fromDate = DateUtilsKt.getBeginningOfMonth(DateUtilsKt.withDateFields(new Date(), year, month, 1, 0, 0, 0, 56));
            Date toDate = DateUtilsKt.getEndOfMonth(DateUtilsKt.withDateFields(new Date(), year, month, 1, 0, 0, 0, 56));
            return getEventsBetween(fromDate, toDate);
        } else {
            // Day case: the range runs from 00:00:00 to 23:59:00 on that day, as built from these
            // hour, minute and second fields.
            Date fromDate = DateUtilsKt.withDateFields(new Date(), year, month, day.intValue(), 0, 0, 0, 32);
            Date toDate = DateUtilsKt.withDateFields(new Date(), year, month, day.intValue(), 23, 59, 0, 32);
            return getEventsBetween(fromDate, toDate);
        }
    }

    /**
     * Must be called before the other methods do any work.
     */
    public final void open() {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this.context);
        db = databaseHelper.getDatabase();
    }
}
