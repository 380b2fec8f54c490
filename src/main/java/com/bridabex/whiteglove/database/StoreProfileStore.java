/*
 * Stores a local copy of store profiles in the StoreProfileSync table, one Store2 per row. open()
 * must be called first, because db is used without a null check. saveStore only inserts. findFirst
 * and findByStoreId read a row back by column position and return it as a StoreProfileSyncer that
 * pairs the row's pkId with the rebuilt Store2. The storeIds in this table are also what
 * PhotoUploadStore.getAll checks when it filters upload rows.
 */
package com.bridabex.whiteglove.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bridabex.whiteglove.logic.Store2;
import com.bridabex.whiteglove.logic.StoreProfileSyncer;
import com.bridabex.whiteglove.core.DatabaseHelper;

public class StoreProfileStore {
    Context context;
    /**
     * Null until open().
     */
    SQLiteDatabase db;

    public StoreProfileStore(Context context) {
        this.context = context;
    }

    public void open() {
        db = DatabaseHelper.getInstance(context).getDatabase();
    }

    /**
     * Always inserts and never updates, so saving the same store twice creates two rows with the
     * same storeId. hasWaivers is stored as 1 or 0. Returns the new row id, which Android's insert
     * sets to -1 on failure.
     */
    public long saveStore(Store2 store) {
        ContentValues cv = new ContentValues();
        cv.put("storeId", store.storeId);
        cv.put("Number", store.storeNumber);
        cv.put("daNumber", store.daNumber);
        cv.put("ownerFirstName", store.ownerFirstName);
        cv.put("ownerLastName", store.ownerLastName);
        cv.put("ownerPhoneNumber", store.ownerPhoneNumber);
        cv.put("ownerEmail", store.ownerEmail);
        cv.put("managerFirstName", store.managerFirstName);
        cv.put("managerLastName", store.managerLastName);
        cv.put("managerPhoneNumber", store.managerPhoneNumber);
        cv.put("managerEmail", store.managerEmail);
        cv.put("address", store.address);
        cv.put("address2", store.address2);
        cv.put("city", store.city);
        cv.put("state", store.state);
        cv.put("phoneNumber", store.phoneNumber);
        cv.put("zipcode", store.zipcode);
        cv.put("latitude", store.latitude);
        cv.put("longitude", store.longitude);
        cv.put("leaseAmount", store.leaseAmount);
        cv.put("camAmount", store.camAmount);
        cv.put("leaseRenewal", store.leaseRenewal);
        cv.put("remodelDate", store.remodelDate);
        cv.put("email", store.email);
        cv.put("defaultImageId", store.storeImageId);
        cv.put("defaultImageUrl", store.imageUrl);
        cv.put("ownerId", store.ownerId);
        cv.put("managerId", store.managerId);
        cv.put("ownerImageURL", store.ownerImageUrl);
        cv.put("managerImageURL", store.managerImageUrl);
        cv.put("hasWaivers", store.hasWaivers ? 1 : 0);
        cv.put("districtManagerId", store.districtManagerId);
        cv.put("districtManagerFirstName", store.districtManagerFirstName);
        cv.put("districtManagerLastName", store.districtManagerLastName);
        cv.put("districtManagerPhoneNumber", store.districtManagerPhoneNumber);
        cv.put("districtManagerEmail", store.districtManagerEmail);
        cv.put("districtManagerImageURL", store.districtManagerImageUrl);
        long id = db.insert("StoreProfileSync", null, cv);
        return id;
    }

    /**
     * Returns true only if at least one row was removed.
     */
    public boolean deleteAll() {
        return db.delete("StoreProfileSync", null, null) > 0;
    }

    /**
     * Deletes by primary key, for example the pkId carried in a StoreProfileSyncer.
     */
    public boolean deleteById(long id) {
        int rows = db.delete("StoreProfileSync", "pkId = " + id, null);
        return rows > 0;
    }

    public boolean deleteByStoreId(int storeId) {
        // Removes every row with this storeId, including the duplicates that repeated saveStore
        // calls leave behind.
        int rows = db.delete("StoreProfileSync", "storeId = " + storeId, null);
        return rows > 0;
    }

    /**
     * Returns the row with the lowest pkId, or null when the table is empty.
     */
    public StoreProfileSyncer findFirst() {
        Cursor result = db.rawQuery("select * from StoreProfileSync order by pkId LIMIT 1", null);
        if (result.getCount() == 0) {
            result.close();
            return null;
        }
        if (result.moveToFirst()) {
            // Positions 0 to 37 must match the table's declared column order: pkId at 0, storeId
            // at 1, then the profile fields.
            long pkId = result.getLong(0);
            int storeId = result.getInt(1);
            String storeNumber = result.getString(2);
            String daNumber = result.getString(3);
            String ownerFirstName = result.getString(4);
            String ownerLastName = result.getString(5);
            String ownerPhoneNumber = result.getString(6);
            String ownerEmail = result.getString(7);
            String managerFirstName = result.getString(8);
            String managerLastName = result.getString(9);
            String managerPhoneNumber = result.getString(10);
            String managerEmail = result.getString(11);
            String address = result.getString(12);
            String address2 = result.getString(13);
            String city = result.getString(14);
            String state = result.getString(15);
            String phoneNumber = result.getString(16);
            String zipcode = result.getString(17);
            Double latitude = result.getDouble(18);
            Double longitude = result.getDouble(19);
            Double leaseAmount = result.getDouble(20);
            Double camAmount = result.getDouble(21);
            String leaseRenewal = result.getString(22);
            String remodelDate = result.getString(23);
            String email = result.getString(24);
            int storeImageId = result.getInt(25);
            String imageUrl = result.getString(26);
            int ownerId = result.getInt(27);
            int managerId = result.getInt(28);
            String ownerImageUrl = result.getString(29);
            String managerImageUrl = result.getString(30);
            // True only for a stored 1, mirroring the 1 or 0 written by saveStore.
            Boolean hasWaivers = result.getInt(31) == 1;
            int districtManagerId = result.getInt(32);
            String districtManagerFirstName = result.getString(33);
            String districtManagerLastName = result.getString(34);
            String districtManagerPhoneNumber = result.getString(35);
            String districtManagerEmail = result.getString(36);
            String districtManagerImageUrl = result.getString(37);
            result.close();
            // saveStore does not store the last constructor argument, so every Store2 read back
            // here gets false for it.
            Store2 store = new Store2(storeId, storeNumber, daNumber, ownerFirstName, ownerLastName, ownerPhoneNumber, ownerEmail, managerFirstName, managerLastName, managerPhoneNumber, managerEmail, address, address2, city, state, phoneNumber, zipcode, latitude, longitude, leaseAmount, camAmount, leaseRenewal, remodelDate, email, storeImageId, imageUrl, ownerId, managerId, ownerImageUrl, managerImageUrl, hasWaivers, districtManagerId, districtManagerFirstName, districtManagerLastName, districtManagerPhoneNumber, districtManagerEmail, districtManagerImageUrl, false);
            // The pkId travels with the store, so the caller holds the key that deleteById takes.
            return new StoreProfileSyncer(pkId, store);
        } else {
            result.close();
            return null;
        }
    }

    /**
     * Returns the first row the cursor yields for this storeId, or null. The query has no ORDER
     * BY, so which of several duplicate rows is returned is not fixed. Column 1 is not read,
     * because storeId comes from the argument.
     */
    public StoreProfileSyncer findByStoreId(int storeId) {
        Cursor result = db.rawQuery("select * from StoreProfileSync where storeId = ?", new String [] { String.valueOf(storeId) });
        if (result.getCount() == 0) {
            result.close();
            return null;
        }
        if (result.moveToFirst()) {
            long pkId = result.getLong(0);
            String storeNumber = result.getString(2);
            String daNumber = result.getString(3);
            String ownerFirstName = result.getString(4);
            String ownerLastName = result.getString(5);
            String ownerPhoneNumber = result.getString(6);
            String ownerEmail = result.getString(7);
            String managerFirstName = result.getString(8);
            String managerLastName = result.getString(9);
            String managerPhoneNumber = result.getString(10);
            String managerEmail = result.getString(11);
            String address = result.getString(12);
            String address2 = result.getString(13);
            String city = result.getString(14);
            String state = result.getString(15);
            String phoneNumber = result.getString(16);
            String zipcode = result.getString(17);
            Double latitude = result.getDouble(18);
            Double longitude = result.getDouble(19);
            Double leaseAmount = result.getDouble(20);
            Double camAmount = result.getDouble(21);
            String leaseRenewal = result.getString(22);
            String remodelDate = result.getString(23);
            String email = result.getString(24);
            int storeImageId = result.getInt(25);
            String imageUrl = result.getString(26);
            int ownerId = result.getInt(27);
            int managerId = result.getInt(28);
            String ownerImageUrl = result.getString(29);
            String managerImageUrl = result.getString(30);
            Boolean hasWaivers = result.getInt(31) == 1;
            int districtManagerId = result.getInt(32);
            String districtManagerFirstName = result.getString(33);
            String districtManagerLastName = result.getString(34);
            String districtManagerPhoneNumber = result.getString(35);
            String districtManagerEmail = result.getString(36);
            String districtManagerImageUrl = result.getString(37);
            result.close();
            Store2 store = new Store2(storeId, storeNumber, daNumber, ownerFirstName, ownerLastName, ownerPhoneNumber, ownerEmail, managerFirstName, managerLastName, managerPhoneNumber, managerEmail, address, address2, city, state, phoneNumber, zipcode, latitude, longitude, leaseAmount, camAmount, leaseRenewal, remodelDate, email, storeImageId, imageUrl, ownerId, managerId, ownerImageUrl, managerImageUrl, hasWaivers, districtManagerId, districtManagerFirstName, districtManagerLastName, districtManagerPhoneNumber, districtManagerEmail, districtManagerImageUrl, false);
            return new StoreProfileSyncer(pkId, store);
        } else {
            result.close();
            return null;
        }
    }

    /**
     * count(*) always yields one row, so the result of moveToFirst is not checked.
     */
    public int count() {
        Cursor result = db.rawQuery("select count(*) from StoreProfileSync", null);
        result.moveToFirst();
        int count = result.getInt(0);

        result.close();
        return count;
    }
}
