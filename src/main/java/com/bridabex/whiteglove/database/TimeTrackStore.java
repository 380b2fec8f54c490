/*
 * Keeps time-tracking entries in the TimeTrackSync table and reads them back one at a time, lowest
 * pkId first. insert maps each TimeTrackEntry field to a column. getFirst rebuilds a new entry
 * from the oldest row, and deleteByPkId removes that row by key. count and deleteAll report on the
 * table or clear it. open() must be called first, since db is only set there.
 */
package com.bridabex.whiteglove.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bridabex.whiteglove.core.DatabaseHelper;
import com.bridabex.whiteglove.logic.TimeTrackEntry;

public class TimeTrackStore
{
	// Database fields
	SQLiteDatabase db;
	Context context;



	public TimeTrackStore(Context context)
	{
		this.context = context;
	}

	/**
	 * Returns the new row id, or -1 when SQLite reports a failure.
	 */
	public long insert(TimeTrackEntry entry)
	{
		// Create a new map of values, where column names are the keys
		ContentValues values = new ContentValues();

		// The entry's timestamp goes into the timeTrackId column, which getFirst reads back as
		// column 0.
		values.put("timeTrackId", entry.timestamp);
		values.put("eventCode", entry.eventType);
		values.put("qualifier", entry.qualifier);
		// The key must match the table's column name exactly as spelled.
		values.put("actvityId", entry.activityId);
		values.put("activityName", entry.activity);
		values.put("activityNotes", entry.notes);
		values.put("storeNumber", entry.storeNumber);
		values.put("start", entry.startTime);
		values.put("end", entry.endTime);
		values.put("startMileage", entry.startMileage);
		values.put("endMileage", entry.endMileage);
		values.put("activityEndNotes", entry.endNotes);
		values.put("criteriaJson", entry.evalCriteria);
		values.put("missingEvalSig", entry.missedSignatureNotes);
		values.put("role", entry.role);

		long newRowId = db.insert("TimeTrackSync", null, values);

		return newRowId;
	}

	public TimeTrackEntry getFirst()
	{
		// Ordering by pkId with LIMIT 1 yields at most one row, the one with the smallest pkId.
		String sql = "select * from TimeTrackSync order by pkId LIMIT 1";
		Cursor c = db.rawQuery(sql, null);

		// An empty table gives null, with the cursor closed first.
		if (c.getCount() == 0)
		{
			c.close();
			return null;
		}

		if (c.moveToFirst())
		{
			// Fields are read positionally with col++, so this order must match the table's column
			// order under select *: timestamp at 0, pkId at 1, then the rest in insert order.
			int col = 0;

			long timestamp = c.getLong(col++);
			long pkId = c.getLong(col++);
			String eventCode = c.getString(col++);
			String qualifier = c.getString(col++);
			int actvityId = c.getInt(col++);
			String activityName = c.getString(col++);
			String notes = c.getString(col++);
			String storeNumber = c.getString(col++);
			String start = c.getString(col++);
			String end = c.getString(col++);
			Float startMileage = c.getFloat(col++);
			Float endMileage = c.getFloat(col++);
			String activityEndNotes = c.getString(col++);
			String criteriaJson = c.getString(col++);
			String missingEvalSig = c.getString(col++);
			String role = c.getString(col++);

			// Every value is already copied out, so the cursor can be closed before the entry is
			// built.
			c.close();

			TimeTrackEntry entry = new TimeTrackEntry(timestamp, pkId, eventCode, qualifier, actvityId, activityName, notes, storeNumber, start, end, startMileage, endMileage, activityEndNotes, criteriaJson, missingEvalSig, role);

			return entry;
		}

		// Reached only if moveToFirst fails even though the count was nonzero.
		c.close();

		return null;
	}

	public boolean deleteByPkId(long pkId)
	{
		// Define 'where' part of query.
		String selection = "pkId = " + pkId;

		// Issue SQL statement.
		int result = db.delete("TimeTrackSync", selection, null);

		return result > 0;
	}

	/**
	 * Takes the database from the shared DatabaseHelper instance. It must run before any query or
	 * delete here.
	 */
	public void open()
	{
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(this.context);

		db = dbHelper.getDatabase();
	}

	/**
	 * count(*) always returns one row, so moveToFirst succeeds and an empty table yields 0.
	 */
	public int count()
	{
		String sql = "select count(*) from TimeTrackSync";

		Cursor c = db.rawQuery(sql, null);

		c.moveToFirst();
		int count = c.getInt(0);

		c.close();

		return count;
	}

	public boolean deleteAll()
	{
		// Issue SQL statement.
		int result = db.delete("TimeTrackSync", null, null);

		// False when the table was already empty.
		return result > 0;
	}
}
