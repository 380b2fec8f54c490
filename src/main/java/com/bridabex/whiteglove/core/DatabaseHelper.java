/*
 * Owns the app's single SQLite database and its schema. getInstance hands out one shared helper,
 * and getDatabase opens and caches one writable connection on first use. Opening it makes
 * SQLiteOpenHelper call onCreate for a new file or onUpgrade when the stored version is below 18.
 * onCreate builds all six tables in their current shape. onUpgrade first re-issues
 * create-if-missing statements for every table, then walks the version gates in order, adding
 * columns introduced after the stored version, while addColumn skips any column that already
 * exists.
 */
package com.bridabex.whiteglove.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper { 
	/**
	 * Process-wide helper built by the first getInstance call; later calls ignore their context
	 * argument and return this same object.
	 */
	private static DatabaseHelper instance = null;
    /**
     * Null until getDatabase first opens it, then handed back on every later call.
     */
    private SQLiteDatabase database = null; // master connection

	/**
	 * Private, so instances come only from getInstance; SQLiteOpenHelper compares version 18 with
	 * the version stored in the file to choose between onCreate, onUpgrade or neither.
	 */
	private DatabaseHelper (final Context context) { 
		// Call the parent constructor with db name and version
		super (context, "whiteGlove.db", null, 18); 
	}

    public static DatabaseHelper getInstance(final Context context) {
        // Use the application context, which will ensure the DB helper has
        // context throughout its lifetime
        if (instance == null) instance = new DatabaseHelper(context.getApplicationContext());
        return instance;
    }

	@Override
	public void onCreate (SQLiteDatabase ipDb) { 
		// On a fresh install each table is created with all of its columns already in place, so no
		// addColumn call is needed for a new file.
		ipDb.execSQL("create table if not exists TimeTrackSync (pkId integer primary key autoincrement, timeTrackId integer, " +
                "eventCode text,  qualifier text, actvityId integer, activityName text, activityNotes text, " +
                "storeNumber text, start text, end text, startMileage real, endMileage real, activityEndNotes text, " +
                "criteriaJson text, missingEvalSig text, role text" +
				");");

		// pkId is a plain integer primary key without autoincrement, so an inserted id is kept as
		// given and SQLite picks one only when none is supplied.
		ipDb.execSQL("create table if not exists AvailableActivities (pkId integer primary key, " +
                "activity text, eval integer, timeOff integer, storeRequired integer, role text);");

		// When an insert leaves out the coaching attendee count it reads -1, the same default the
		// version 17 upgrade gives that column.
		ipDb.execSQL("create table if not exists PhotoUploadSync (pkId integer primary key autoincrement, " +
                "uploadType int, path text,  storeId integer, storeNumber text, sigTitle text, sigFirstName text, sigLastName text, " +
                "sigStartTime text, ownerId integer, managerId integer, districtManagerId integer, defaultPhoto integer, " +
                "photoEditType text, refreshPhotos integer, sigInspId int, subExMenu integer, goLive integer, franchiseePresent integer, " +
                "goLiveDate text, guideBook integer, franchiseePresentTraining integer, followUpSheet integer, " +
                "attendees int, nowTraining text, nowAttendees integer, guideReviewed integer, guideAttendees integer, " +
                "coachingSession text, coachingSessionNumberOfAttendees integer default -1" +
				");");

		ipDb.execSQL("create table if not exists StoreProfileSync (pkId integer primary key autoincrement, storeId int, Number text" +
				",  daNumber text, ownerFirstName text, ownerLastName text, ownerPhoneNumber text, ownerEmail text" +
				", managerFirstName text, managerLastName text, managerPhoneNumber text, managerEmail text, address text" +
				", address2 text, city text, state text, phoneNumber text, zipcode text, latitude real" +
				", longitude real, leaseAmount real, camAmount real, leaseRenewal text, remodelDate text" +
				", email text, defaultImageId int, defaultImageUrl text, ownerId int, managerId int" +
                ", ownerImageURL text, managerImageURL text, hasWaivers int, districtManagerId int" +
                ", districtManagerFirstName text, districtManagerLastName text, districtManagerPhoneNumber text" +
                ", districtManagerEmail text, districtManagerImageURL text);");

		ipDb.execSQL("create table if not exists StoreSignatures (pkId integer primary key autoincrement" +
				", storeNumber text, title text, firstName text, lastName text);");

        // Unlike TimeTrackSync, where start and end are text, here they are integers, and `end` is
        // backtick-quoted.
        ipDb.execSQL("create table if not exists CalendarCustomEvents (pkId integer primary key autoincrement" +
                ", title text, type text, storeNumber text, details text, start integer, `end` integer);");
	}

	/**
	 * Runs inside the helper's transaction, so a failing statement rolls back the whole upgrade
	 * and the stored version stays at inOld.
	 */
	@Override
	public void onUpgrade (SQLiteDatabase ipDb, int inOld, int inNew) {
        // Issuing create-if-missing again lets a file from an older version gain tables it never
        // had, while existing tables are left alone and only get new columns from the gates below.
        ipDb.execSQL("create table if not exists TimeTrackSync (pkId integer primary key autoincrement, timeTrackId integer, " +
                "eventCode text,  qualifier text, actvityId integer, activityName text, activityNotes text, " +
                "storeNumber text, start text, end text, startMileage real, endMileage real, activityEndNotes text, " +
                "criteriaJson text, missingEvalSig text, role text" +
                ");");

        ipDb.execSQL("create table if not exists AvailableActivities (pkId integer primary key, " +
                "activity text, eval integer, timeOff integer, storeRequired integer, role text);");

        ipDb.execSQL("create table if not exists PhotoUploadSync (pkId integer primary key autoincrement, " +
                "uploadType int, path text,  storeId integer, storeNumber text, sigTitle text, sigFirstName text, sigLastName text, " +
                "sigStartTime text, ownerId integer, managerId integer, districtManagerId integer, defaultPhoto integer, " +
                "photoEditType text, refreshPhotos integer, sigInspId int, subExMenu integer, goLive integer, franchiseePresent integer, " +
                "goLiveDate text, guideBook integer, franchiseePresentTraining integer, followUpSheet integer, " +
                "attendees int, nowTraining text, nowAttendees integer, guideReviewed integer, guideAttendees integer" +
                ");");

        ipDb.execSQL("create table if not exists StoreProfileSync (pkId integer primary key autoincrement, storeId int, Number text" +
                ",  daNumber text, ownerFirstName text, ownerLastName text, ownerPhoneNumber text, ownerEmail text" +
                ", managerFirstName text, managerLastName text, managerPhoneNumber text, managerEmail text, address text" +
                ", address2 text, city text, state text, phoneNumber text, zipcode text, latitude real" +
                ", longitude real, leaseAmount real, camAmount real, leaseRenewal text, remodelDate text" +
                ", email text, defaultImageId int, defaultImageUrl text, ownerId int, managerId int" +
                ", ownerImageURL text, managerImageURL text, hasWaivers int, districtManagerId int" +
                ", districtManagerFirstName text, districtManagerLastName text, districtManagerPhoneNumber text" +
                ", districtManagerEmail text, districtManagerImageURL text);");

        ipDb.execSQL("create table if not exists StoreSignatures (pkId integer primary key autoincrement" +
                ", storeNumber text, title text, firstName text, lastName text);");

        ipDb.execSQL("create table if not exists CalendarCustomEvents (pkId integer primary key autoincrement" +
                ", title text, type text, storeNumber text, details text, start integer, `end` integer);");

        // Check to see if the db version is less than 3
		if (inOld < 3) {
			// Added three columns for the start and end mileage and the end notes
			addColumn(ipDb, "TimeTrackSync", "startMileage", "real");
			// A table just created above already has these columns, so addColumn's check turns
			// these calls into no-ops rather than duplicate-column errors.
			addColumn(ipDb, "TimeTrackSync", "endMileage", "real");
			addColumn(ipDb, "TimeTrackSync", "activityEndNotes", "text");
		}
		// Each gate tests only inOld, so a jump such as 4 to 18 passes this gate and every later
		// one, running them in order: 5, 6, 7, 8, 9, 10, 13, 14, 15, 16, 17.
		if (inOld < 5) {
			// Rows already in the table read the column default, here 0, once the column is added.
			addColumn(ipDb, "AvailableActivities", "timeOff", "integer default 0");
		}
		if (inOld < 6) {
			addColumn(ipDb, "AvailableActivities", "storeRequired", "integer default 0");
		}
		if (inOld < 7) {
			// criteria has been added to time track
			addColumn(ipDb, "TimeTrackSync", "criteriaJson", "text");
		}
		if (inOld < 8) {
			// time track now includes missing evaluation signature stuff
			addColumn(ipDb, "TimeTrackSync", "missingEvalSig", "text");
		}
		if (inOld < 9) {
			// we are adding roles to activities
			addColumn(ipDb, "AvailableActivities", "role", "text");
			addColumn(ipDb, "TimeTrackSync", "role", "text");
		}
		if (inOld < 10) {
			// add sigInspection type to photo upload sync
			addColumn(ipDb, "PhotoUploadSync", "sigInspId", "integer default -1");
		}
		// There is no gate for 11 or 12, so a file at version 10, 11 or 12 receives the same
		// columns from this point on.
		if (inOld < 13) {
			// add go live, sub ex, and go live date fields
			addColumn(ipDb, "PhotoUploadSync", "subExMenu", "integer default 0");
			addColumn(ipDb, "PhotoUploadSync", "goLive", "integer default 0");
			addColumn(ipDb, "PhotoUploadSync", "franchiseePresent", "integer default 0");
			addColumn(ipDb, "PhotoUploadSync", "goLiveDate", "text");
		}
		if (inOld < 14) {
			// add guideBook, followUpSheet, franchiseePresentTraining and attendees
			addColumn(ipDb, "PhotoUploadSync", "guideBook", "integer default 0");
			addColumn(ipDb, "PhotoUploadSync", "franchiseePresentTraining", "integer default 0");
			addColumn(ipDb, "PhotoUploadSync", "followUpSheet", "integer default 0");
			addColumn(ipDb, "PhotoUploadSync", "attendees", "integer default -1");
		}
		if (inOld < 15) {
			// add Now Training and Now Attendees
			addColumn(ipDb, "PhotoUploadSync", "nowTraining", "text");
			addColumn(ipDb, "PhotoUploadSync", "nowAttendees", "integer default 0");
		}
		if (inOld < 16) {
			// add Guide Reviewed and Guide Attendees
			addColumn(ipDb, "PhotoUploadSync", "guideReviewed", "integer default 0");
			addColumn(ipDb, "PhotoUploadSync", "guideAttendees", "integer default 0");
		}
		if (inOld < 17) {
			// add Coaching Session text and number of attendees
			addColumn(ipDb, "PhotoUploadSync", "coachingSession", "text");
			addColumn(ipDb, "PhotoUploadSync", "coachingSessionNumberOfAttendees", "integer default -1");
		}

	}

	/**
	 * Adds a column only when the table lacks it. A LIMIT 0 select returns no rows but still
	 * exposes the column names, so getColumnIndex can report -1 for a missing column without
	 * reading any data. table, column and definition are pasted unquoted into the SQL text, so
	 * each must already be valid SQL as written.
	 */
	private static void addColumn(SQLiteDatabase db, String table, String column, String definition) {
		Cursor cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
		try {
			if (cursor.getColumnIndex(column) >= 0) return;
		} finally {
			// Runs on the early return too, so the probe cursor is closed whether or not the
			// column exists.
			cursor.close();
		}
		// The definition is appended verbatim, so a value like "integer default -1" sets both the
		// type and the value that existing rows receive.
		db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " " + definition + ";");
	}
	
	/**
	 * Opens the writable connection on the first call, which is when SQLiteOpenHelper runs
	 * onCreate or onUpgrade; later calls reuse that connection.
	 */
	public SQLiteDatabase getDatabase (){
		if (database == null) {
			// connect to the database
			database = getWritableDatabase();
		}
		
		return database;
	}
}
