/*
 * Keeps a queue of pending uploads in the PhotoUploadSync table, one row per UploadScheduler.
 * insertPhotoUpload writes a row with boolean flags stored as 1 or 0. The assign methods later
 * fill in owner, manager or district manager ids that were left at the -1 placeholder for a store.
 * The find methods and getAll rebuild UploadScheduler objects by column position, and deleteById,
 * deleteByPath and deleteAll remove rows. open() must run before any other method, because db is
 * used without a null check. getAll can narrow its result by checking storeId against the
 * StoreProfileSync table.
 */
package com.bridabex.whiteglove.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bridabex.whiteglove.logic.StoreImage;
import com.bridabex.whiteglove.logic.UploadScheduler;
import com.bridabex.whiteglove.core.DatabaseHelper;

import java.util.ArrayList;

public class PhotoUploadStore {
    Context context;
    /**
     * Null until open().
     */
    SQLiteDatabase db;

    public PhotoUploadStore(Context context) {
        this.context = context;
    }

    public void open() {
        db = DatabaseHelper.getInstance(context).getDatabase();
    }

    /**
     * Returns the row id from insert. By the Android SQLiteDatabase contract this is -1 when the
     * insert fails.
     */
    public long insertPhotoUpload(UploadScheduler photoUpload) {
        ContentValues cv = new ContentValues();
        cv.put("uploadType", photoUpload.uploadType);
        cv.put("path", photoUpload.path);
        cv.put("storeId", photoUpload.storeId);
        cv.put("storeNumber", photoUpload.storeNumber);
        cv.put("sigTitle", photoUpload.sigTitle);
        cv.put("sigFirstName", photoUpload.sigFirstName);
        cv.put("sigLastName", photoUpload.sigLastName);
        cv.put("sigStartTime", photoUpload.sigStartTime);
        cv.put("ownerId", photoUpload.ownerId);
        cv.put("managerId", photoUpload.managerId);
        cv.put("districtManagerId", photoUpload.districtManagerId);
        cv.put("defaultPhoto", photoUpload.defaultPhoto);
        cv.put("photoEditType", photoUpload.photoEditType);
        cv.put("refreshPhotos", photoUpload.refreshPhotos);
        cv.put("sigInspId", photoUpload.sigInspId);
        cv.put("subExMenu ", photoUpload.sigSubExMenu ? 1 : 0);
        cv.put("goLive ", photoUpload.sigGoLive ? 1 : 0);
        cv.put("franchiseePresent", photoUpload.sigFranchiseePresent ? 1 : 0);
        cv.put("goLiveDate", photoUpload.sigGoLiveDate);
        cv.put("guideBook", photoUpload.sigGuideBook ? 1 : 0);
        cv.put("franchiseePresentTraining ", photoUpload.sigFranchiseePresentTraining ? 1 : 0);
        cv.put("followUpSheet", photoUpload.sigFollowUpSheet ? 1 : 0);
        cv.put("attendees", photoUpload.sigAttendees);
        cv.put("nowTraining", photoUpload.sigNowTraining);
        cv.put("nowAttendees", photoUpload.sigNowAttendees);
        cv.put("guideReviewed", photoUpload.sigGuideReviewed ? 1 : 0);
        cv.put("guideAttendees", photoUpload.sigGuideAttendees);
        cv.put("coachingSession", photoUpload.sigCoachingSession);
        cv.put("coachingSessionNumberOfAttendees", photoUpload.sigCoachingAttendees);
        long id = db.insert("PhotoUploadSync", null, cv);
        return id;
    }

    /**
     * Returns true only if at least one row was removed.
     */
    public boolean deleteAll() {
        return db.delete("PhotoUploadSync", null, null) > 0;
    }

    /**
     * Updates only this store's rows whose photoEditType is the district manager role and whose
     * districtManagerId is still -1, so ids already assigned are kept. For example, if store 12
     * has two district-manager rows at -1 and one at 40, two rows change and the method returns
     * true; a second call changes nothing and returns false.
     */
    public boolean assignDistrictManager(int storeId, int districtManagerId) {
        ContentValues cv = new ContentValues();
        cv.put("districtManagerId", districtManagerId);
        int rows = db.update("PhotoUploadSync", cv, "storeId = ? and photoEditType = ? and districtManagerId = -1", new String [] { String.valueOf(storeId), StoreImage.ROLE_DISTRICT_MANAGER });
        return rows > 0;
    }

    /**
     * Same rule as assignDistrictManager: only manager-type rows for the store with managerId
     * still -1 are filled.
     */
    public boolean assignManager(int storeId, int managerId) {
        ContentValues cv = new ContentValues();
        cv.put("managerId", managerId);
        int rows = db.update("PhotoUploadSync", cv, "storeId = ? and photoEditType = ? and managerId = -1", new String [] { String.valueOf(storeId), StoreImage.ROLE_MANAGER });
        return rows > 0;
    }

    /**
     * Same rule again for owner-type rows with ownerId still -1.
     */
    public boolean assignOwner(int storeId, int ownerId) {
        ContentValues cv = new ContentValues();
        cv.put("ownerId", ownerId);
        int rows = db.update("PhotoUploadSync", cv, "storeId = ? and photoEditType = ? and ownerId = -1", new String [] { String.valueOf(storeId), StoreImage.ROLE_OWNER });
        return rows > 0;
    }

    /**
     * Deletes by primary key and returns true if a row matched.
     */
    public boolean deleteById(long id) {
        int rows = db.delete("PhotoUploadSync", "pkId = " + id, null);
        return rows > 0;
    }

    /**
     * Removes every row with exactly this path, which may be more than one.
     */
    public boolean deleteByPath(String path) {
        int rows = db.delete("PhotoUploadSync", "path = ?", new String[]{ path });
        return rows > 0;
    }

    /**
     * Returns the first matching row, or null if there is none. When isDefaultImage is 1 the query
     * also requires defaultPhoto = 1; any other value adds no default filter.
     */
    public UploadScheduler findByStoreAndType(int storeId, String type, int isDefaultImage) {
        Cursor result = db.rawQuery("select * from PhotoUploadSync where storeId = ? and photoEditType = ?" + (isDefaultImage == 1 ? " and defaultPhoto = 1" : ""), new String [] { String.valueOf(storeId), type });
        // Returns null early on an empty result, before the cursor is positioned.
        if (result.getCount() == 0) {
            result.close();
            return null;
        }
        // The positions here follow the table's declared column order, not the order of the puts
        // in insertPhotoUpload. Columns 3 and 12 are not read: storeId comes from the argument and
        // the default flag from isDefaultImage.
        if (result.moveToFirst()) {
            long pkId = result.getLong(0);
            int uploadType = result.getInt(1);
            String path = result.getString(2);
            String storeNumber = result.getString(4);
            String sigTitle = result.getString(5);
            String sigFirstName = result.getString(6);
            String sigLastName = result.getString(7);
            String sigStartTime = result.getString(8);
            int ownerId = result.getInt(9);
            int managerId = result.getInt(10);
            int districtManagerId = result.getInt(11);
            String photoEditType = result.getString(13);
            int refreshPhotos = result.getInt(14);
            int inspId = result.getInt(15);
            // Each flag is true only when the stored value is exactly 1, matching the 1 or 0
            // written on insert.
            Boolean li_subExMenu = result.getInt(16) == 1;
            Boolean li_goLive = result.getInt(17) == 1;
            Boolean li_franchiseePresent = result.getInt(18) == 1;
            String goLiveDate = result.getString(19);
            Boolean li_guideBook = result.getInt(20) == 1;
            Boolean li_franchiseePresentTraining = result.getInt(21) == 1;
            Boolean li_followUpSheet = result.getInt(22) == 1;
            int attendees = result.getInt(23);
            String ownerChoice = result.getString(24);
            int ownerAttendees = result.getInt(25);
            Boolean li_guideReviewed = result.getInt(26) == 1;
            int guideAttendees = result.getInt(27);
            String coachingSessionText = result.getString(28);
            int coachingSessionAttendees = result.getInt(29);

            // The cursor is closed before the object is built, so no path returns with it still
            // open.
            result.close();

            UploadScheduler image = new UploadScheduler(pkId, uploadType, path, storeId, storeNumber, sigTitle, sigFirstName, sigLastName, sigStartTime, ownerId, managerId, districtManagerId, isDefaultImage, photoEditType, refreshPhotos, inspId, li_subExMenu, li_goLive, li_franchiseePresent, goLiveDate, li_guideBook, li_franchiseePresentTraining, li_followUpSheet, attendees, ownerChoice, ownerAttendees, li_guideReviewed, guideAttendees, coachingSessionText, coachingSessionAttendees);
            return image;
        } else {
            result.close();
            return null;
        }
    }

    /**
     * count(*) without grouping always yields one row, so moveToFirst is not checked here.
     */
    public int count() {
        Cursor result = db.rawQuery("select count(*) from PhotoUploadSync", null);
        result.moveToFirst();
        int count = result.getInt(0);
        result.close();

        return count;
    }

    /**
     * Returns the newest matching row, the one with the highest pkId, or null. approvalId is
     * matched against sigInspId. For example, if rows 5 and 9 match, row 9 is returned. Columns 3,
     * 4 and 15 are not read; storeId, storeNumber and approvalId are passed from the arguments.
     */
    public UploadScheduler findLatest(int storeId, String storeNumber, int approvalId, int type) {
        Cursor result = db.rawQuery("select * from PhotoUploadSync where storeId = ? and storeNumber = ? and sigInspId = ? and uploadType = ? order by pkId desc LIMIT 1", new String [] { String.valueOf(storeId), storeNumber, String.valueOf(approvalId), String.valueOf(type) });
        if (result.getCount() == 0) {
            result.close();
            return null;
        }
        if (result.moveToFirst()) {
            long pkId = result.getLong(0);
            int uploadType = result.getInt(1);
            String path = result.getString(2);
            String sigTitle = result.getString(5);
            String sigFirstName = result.getString(6);
            String sigLastName = result.getString(7);
            String sigStartTime = result.getString(8);
            int ownerId = result.getInt(9);
            int managerId = result.getInt(10);
            int districtManagerId = result.getInt(11);
            // Unlike findByStoreAndType, this method takes the default flag from the stored
            // column.
            int defaultPhoto = result.getInt(12);
            String photoEditType = result.getString(13);
            int refreshPhotos = result.getInt(14);
            Boolean li_subExMenu = result.getInt(16) == 1;
            Boolean li_goLive = result.getInt(17) == 1;
            Boolean li_franchiseePresent = result.getInt(18) == 1;
            String goLiveDate = result.getString(19);
            Boolean li_guideBook = result.getInt(20) == 1;
            Boolean li_franchiseePresentTraining = result.getInt(21) == 1;
            Boolean li_followUpSheet = result.getInt(22) == 1;
            int attendees = result.getInt(23);
            String ownerChoice = result.getString(24);
            int ownerAttendees = result.getInt(25);
            Boolean li_guideReviewed = result.getInt(26) == 1;
            int guideAttendees = result.getInt(27);
            String coachingSessionText = result.getString(28);
            int coachingSessionAttendees = result.getInt(29);

            result.close();

            UploadScheduler image = new UploadScheduler(pkId, uploadType, path, storeId, storeNumber, sigTitle, sigFirstName, sigLastName, sigStartTime, ownerId, managerId, districtManagerId, defaultPhoto, photoEditType, refreshPhotos, approvalId, li_subExMenu, li_goLive, li_franchiseePresent, goLiveDate, li_guideBook, li_franchiseePresentTraining, li_followUpSheet, attendees, ownerChoice, ownerAttendees, li_guideReviewed, guideAttendees, coachingSessionText, coachingSessionAttendees);
            return image;
        } else {
            result.close();
            return null;
        }
    }

    /**
     * filterOrphans is unboxed, so passing null throws a NullPointerException. When it is false
     * every row is returned; when it is true, only rows whose store is missing from
     * StoreProfileSync, or whose uploadType is one of 1 to 11, are returned. A row of another type
     * whose store still exists is left out.
     */
    public ArrayList<UploadScheduler> getAll(Boolean filterOrphans) {
        String query = "select * from PhotoUploadSync ";
        // Both fragments end in a space, so the pieces still join into valid SQL before "order by"
        // whether or not the filter is added.
        query += filterOrphans ? "where storeId not in (select storeId from StoreProfileSync) or uploadType = '1' or uploadType = '2' or uploadType = '4' or uploadType = '5' or uploadType = '6' or uploadType = '7' or uploadType = '8' or uploadType = '9' or uploadType = '10' or uploadType = '11' or uploadType = '3' " : "";
        // Ascending pkId puts the lowest key first.
        query += "order by pkId";
        Cursor result = db.rawQuery(query, null);

        ArrayList<UploadScheduler> output = new ArrayList<>();
        // An empty table gives an empty list.
        if (result.moveToFirst()) {
            do {
                long pkId = result.getLong(0);
                int uploadType = result.getInt(1);
                String path = result.getString(2);
                int storeId = result.getInt(3);
                String storeNumber = result.getString(4);
                String sigTitle = result.getString(5);
                String sigFirstName = result.getString(6);
                String sigLastName = result.getString(7);
                String sigStartTime = result.getString(8);
                int ownerId = result.getInt(9);
                int managerId = result.getInt(10);
                int districtManagerId = result.getInt(11);
                int defaultPhoto = result.getInt(12);
                String photoEditType = result.getString(13);
                int refreshPhotos = result.getInt(14);
                int inspId = result.getInt(15);
                Boolean li_subExMenu = result.getInt(16) == 1;
                Boolean li_goLive = result.getInt(17) == 1;
                Boolean li_franchiseePresent = result.getInt(18) == 1;
                String goLiveDate = result.getString(19);
                Boolean li_guideBook = result.getInt(20) == 1;
                Boolean li_franchiseePresentTraining = result.getInt(21) == 1;
                Boolean li_followUpSheet = result.getInt(22) == 1;
                int attendees = result.getInt(23);
                String ownerChoice = result.getString(24);
                int ownerAttendees = result.getInt(25);
                Boolean li_guideReviewed = result.getInt(26) == 1;
                int guideAttendees = result.getInt(27);
                String coachingSessionText = result.getString(28);
                int coachingSessionAttendees = result.getInt(29);

                UploadScheduler image = new UploadScheduler(pkId, uploadType, path, storeId, storeNumber, sigTitle, sigFirstName, sigLastName, sigStartTime, ownerId, managerId, districtManagerId, defaultPhoto, photoEditType, refreshPhotos, inspId, li_subExMenu, li_goLive, li_franchiseePresent, goLiveDate, li_guideBook, li_franchiseePresentTraining, li_followUpSheet, attendees, ownerChoice, ownerAttendees, li_guideReviewed, guideAttendees, coachingSessionText, coachingSessionAttendees);
                output.add(image);
            } while(result.moveToNext());
        }
        result.close();
        return output;
    }
}
