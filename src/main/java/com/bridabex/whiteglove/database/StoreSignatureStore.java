/*
 * Stores and reads signer names per store number in the StoreSignatures table of the shared app
 * database. open() must run before any other method, because it is the only place that sets db.
 * insert writes the store number, title and first and last name. findByStoreNumber returns a
 * store's rows ordered by pkId, and deleteByPkId removes one row by its key.
 */
package com.bridabex.whiteglove.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bridabex.whiteglove.core.DatabaseHelper;
import com.bridabex.whiteglove.logic.SignatureManager;

import java.util.ArrayList;

/**
 * Manages the StoreSignatures table records in {@link com.bridabex.whiteglove.core.DatabaseHelper}.
 */
public class StoreSignatureStore
{
	/**
	 * Stays null until open() runs, so calling insert, findByStoreNumber or deleteByPkId first
	 * throws a NullPointerException.
	 */
	SQLiteDatabase db;
	Context context;


	/**
	 * Only keeps the context; no database work happens until open().
	 */
	public StoreSignatureStore(Context context)
	{
		this.context = context;
	}

	public void open()
	{
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(this.context);
		db = dbHelper.getDatabase();
	}

	/**
	 * Returns the id of the new row, or -1 when SQLiteDatabase.insert reports a failure.
	 */
	public long insert(SignatureManager entry)
	{
		ContentValues values = new ContentValues();

		values.put("storeNumber", entry.storeNumber);
		values.put("title", entry.title);
		values.put("firstName", entry.firstName);
		values.put("lastName", entry.lastName);

		long newRowId = db.insert("StoreSignatures", null, values);

		return newRowId;
	}

	public ArrayList<SignatureManager> findByStoreNumber(String storeNumber)
	{
		ArrayList<SignatureManager> signatures = new ArrayList<SignatureManager>();

		// Now execute the query
		String sql = "select * from StoreSignatures where storeNumber = ? order by pkId";

		Cursor c = db.rawQuery(sql, new String[] { storeNumber });

		// moveToFirst is false when no rows match, so the method returns an empty list rather than
		// null.
		if (c.moveToFirst())
		{
			do
			{
				// Columns are read by position from select *, so this depends on the table's
				// column order; column 0 becomes signatureId.
				int id = c.getInt(0);

				// Column 1 holds the store number, which is the query key.
				String title = c.getString(2);
				String firstName = c.getString(3);
				String lastName = c.getString(4);

				SignatureManager signature = new SignatureManager();
				// storeNumber is not set on the returned objects.
				signature.signatureId = id;
				signature.title = title;
				signature.firstName = firstName;
				signature.lastName = lastName;

				signatures.add(signature);

			} while(c.moveToNext());
		}

		c.close();

		return signatures;
	}

	public boolean deleteByPkId(long pkId)
	{
		// Define 'where' part of query.
		String selection = "pkId = " + pkId;

		// Issue SQL statement.
		int result = db.delete("StoreSignatures", selection, null);

		// True only if a row was deleted; a pkId with no row gives false.
		return result > 0;
	}
}
