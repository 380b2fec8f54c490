/*
 * Keeps a local copy of the available activities in the AvailableActivities table, which is always
 * replaced as a whole and read back as a whole. open() must run first, because it loads the shared
 * database from DatabaseHelper into db, and every other method uses db without a null check.
 * replaceAll empties the table through clearAll and then inserts one row per activity. getAll maps
 * each row back to an Activity2 by column position and fills a blank role from the current
 * session.
 */
package com.bridabex.whiteglove.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bridabex.whiteglove.logic.Activity2;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;
import com.bridabex.whiteglove.core.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class AvailableActivityStore {
    Context context;
    /**
     * Null until open() is called.
     */
    SQLiteDatabase db;

    public AvailableActivityStore(Context context) {
        this.context = context;
    }

    public void open() {
        db = DatabaseHelper.getInstance(context).getDatabase();
    }

    /**
     * An empty list leaves the table empty, and rows are inserted in list order.
     */
    public void replaceAll(List<Activity2> activities) {
        clearAll();
        for (Activity2 activity : activities) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("pkId", activity.id);
            contentValues.put("activity", activity.name);
            contentValues.put("eval", activity.eval);
            contentValues.put("timeOff", activity.isTimeOff);
            contentValues.put("storeRequired", activity.storeRequired);
            contentValues.put("role", activity.roles);
            db.insert("AvailableActivities", null, contentValues);
        }
    }

    public List<Activity2> getAll() {
        List<Activity2> results = new ArrayList<>();
        // The columns are read by position 0 to 5, so the table's column order must stay pkId,
        // activity, eval, timeOff, storeRequired, role.
        Cursor result = db.rawQuery("select * from AvailableActivities", null);
        // On an empty table moveToFirst is false and an empty list is returned.
        if (result.moveToFirst()) {
            do {
                int pkId = result.getInt(0);
                String activityName = result.getString(1);
                int eval = result.getInt(2);
                int timeOff = result.getInt(3);
                int storeRequired = result.getInt(4);
                String role = result.getString(5);
                // Rows without a stored role fall back to the role of the current session
                if (role == null || role.trim().equals("")) {
                    role = WhiteGlovePreferences.getInstance(context.getApplicationContext()).getSessionRole();
                }
                // The constructor takes storeRequired before timeOff, the reverse of the column
                // order read above.
                Activity2 output = new Activity2(pkId, activityName, eval, storeRequired, timeOff, role);
                results.add(output);
            } while(result.moveToNext());
        }
        result.close();
        return results;
    }

    /**
     * Returns true only when at least one row was removed, so it returns false on an already empty
     * table.
     */
    public boolean clearAll() {
        return db.delete("AvailableActivities", null, null) > 0;
    }
}
