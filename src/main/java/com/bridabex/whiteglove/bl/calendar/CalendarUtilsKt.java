/*
 * Connects the app's schedule to the Android calendar provider. It lists device calendars with at
 * least contributor access, and their accounts, so a sync target can be chosen. It also writes
 * inspection and custom events into that target. Both write paths first check the sync-enabled
 * preference and both calendar permissions, then resolve the saved target through
 * getAndRefreshAppCalendar. A missing permission or an unresolvable target switches sync off and
 * clears the target. Every event written starts its description with the same marker text, and a
 * month sync deletes marked events in that month before inserting again, so the app replaces its
 * own events without touching others in the same calendar.
 */
package com.bridabex.whiteglove.bl.calendar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Log;

import androidx.core.content.PermissionChecker;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;

import com.bridabex.whiteglove.database.CalendarEventStore;
import com.bridabex.whiteglove.logic.Inspection;
import com.bridabex.whiteglove.logic.InspectionCalendar;
import com.bridabex.whiteglove.logic.CalendarCustomEvent;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

public final class CalendarUtilsKt {
    /**
     * Column order fixes the indexes 0 to 5 that the cursor loops read with getLong(0) through
     * getInt(5); reordering or inserting a column silently shifts every read.
     */
    private static final String[] CALENDAR_PROJECTION = {"_id", "account_name", "account_type", "calendar_displayName", "ownerAccount", "calendar_access_level"};
    public static final CalendarUtilsKt INSTANCE = null;
    /**
     * Indexes 0 to 3 of this projection are read by position in the deletion loop of
     * syncFCScheduleToCalendar.
     */
    private static final String[] EVENT_PROJECTION = {"_id", "title", "description", "dtstart"};

    /**
     * Returns each distinct account name that owns at least one calendar with contributor access
     * or higher, in the order the provider first reports it.
     */
    @SuppressLint({"MissingPermission"})
    public static final List<String> getCalendarAccountNames(Activity activity) {
        ArrayList calendarModels = new ArrayList();
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Uri uri = CalendarContract.Calendars.CONTENT_URI;
        Intrinsics.checkExpressionValueIsNotNull(uri, "CalendarContract.Calendars.CONTENT_URI");
        // 500 is CalendarContract's CAL_ACCESS_CONTRIBUTOR, so the >= filter drops calendars whose
        // access level is below contributor.
        Cursor cursor = activity.getContentResolver().query(uri, CALENDAR_PROJECTION, "(calendar_access_level >= ?)", new String[]{String.valueOf(500)}, null);
        // A null cursor skips the loop and the cursor close, and the method then returns the empty
        // list.
        while (cursor != null) {
            if (!cursor.moveToNext()) {
                break;
            }
            long calendarId = cursor.getLong(0);
            String accountName = cursor.getString(1);
            // checkExpressionValueIsNotNull throws IllegalStateException when the column is null,
            // so one calendar row with no account name, type, display name or owner aborts the
            // whole listing.
            Intrinsics.checkExpressionValueIsNotNull(accountName, "cur.getString(PROJECTION_ACCOUNT_NAME_INDEX)");
            String accountType = cursor.getString(2);
            Intrinsics.checkExpressionValueIsNotNull(accountType, "cur.getString(PROJECTION_ACCOUNT_TYPE_INDEX)");
            String displayName = cursor.getString(3);
            Intrinsics.checkExpressionValueIsNotNull(displayName, "cur.getString(PROJECTION_DISPLAY_NAME_INDEX)");
            String ownerName = cursor.getString(4);
            Intrinsics.checkExpressionValueIsNotNull(ownerName, "cur.getString(PROJECTION_OWNER_ACCOUNT_INDEX)");
            Log.d("CalendarUtils", "#getAvailableCalendarSources: calID=" + calendarId + ", accountName=" + accountName + ", accountType=" + accountType + ", displayName=" + displayName + ", ownerName=" + ownerName + ", accessLevel=" + cursor.getInt(5));
            calendarModels.add(new CalendarModel(calendarId, accountName, accountType, displayName));
        }
        if (cursor != null) {
            cursor.close();
        }
        // collectionSizeOrDefault returns the list's own size here, so the name list is allocated
        // at its final capacity.
        Collection accountNames = new ArrayList(CollectionsKt.collectionSizeOrDefault(calendarModels, 10));
        Iterator iterator = calendarModels.iterator();
        while (iterator.hasNext()) {
            accountNames.add(((CalendarModel) iterator.next()).getAccountName());
        }
        // Distinct account names as a list
        Set distinctAccountNames = CollectionsKt.toMutableSet(accountNames);
        // toMutableSet keeps first-seen order. Zero names return the shared EmptyList, one returns
        // a single-element list, and more return an ArrayList copy. Example: names A, B, A become
        // the set {A, B} and the result [A, B].
        int size = distinctAccountNames.size();
        List result;
        if (size != 0) {
            if (size != 1) {
                result = new ArrayList(distinctAccountNames);
            } else {
                result = CollectionsKt.listOf(distinctAccountNames instanceof List ? ((List) distinctAccountNames).get(0) : distinctAccountNames.iterator().next());
            }
        } else {
            result = EmptyList.INSTANCE;
        }
        return result;
    }

    /**
     * Lists every calendar of one account with contributor access or higher, in provider order.
     * Rows are read as in getCalendarAccountNames but are neither mapped nor deduplicated; a null
     * cursor gives an empty list.
     */
    @SuppressLint({"MissingPermission"})
    public static final List<CalendarModel> getCalendarsForAccount(Activity activity, String selectedAccountName) {
        ArrayList calendarModels = new ArrayList();
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Intrinsics.checkParameterIsNotNull(selectedAccountName, "selectedAccountName");
        Uri uri = CalendarContract.Calendars.CONTENT_URI;
        Intrinsics.checkExpressionValueIsNotNull(uri, "CalendarContract.Calendars.CONTENT_URI");
        // The account name is bound as a selection argument rather than concatenated into the
        // selection text.
        Cursor cursor = activity.getContentResolver().query(uri, CALENDAR_PROJECTION, "((account_name = ?) AND (calendar_access_level >= ?))", new String[]{selectedAccountName, String.valueOf(500)}, null);
        while (cursor != null) {
            if (!cursor.moveToNext()) {
                break;
            }
            long calendarId = cursor.getLong(0);
            String accountName = cursor.getString(1);
            Intrinsics.checkExpressionValueIsNotNull(accountName, "cur.getString(PROJECTION_ACCOUNT_NAME_INDEX)");
            String accountType = cursor.getString(2);
            Intrinsics.checkExpressionValueIsNotNull(accountType, "cur.getString(PROJECTION_ACCOUNT_TYPE_INDEX)");
            String displayName = cursor.getString(3);
            Intrinsics.checkExpressionValueIsNotNull(displayName, "cur.getString(PROJECTION_DISPLAY_NAME_INDEX)");
            String ownerName = cursor.getString(4);
            Intrinsics.checkExpressionValueIsNotNull(ownerName, "cur.getString(PROJECTION_OWNER_ACCOUNT_INDEX)");
            Log.d("CalendarUtils", "#getAvailableCalendarsForSource: calID=" + calendarId + ", accountName=" + accountName + ", accountType=" + accountType + ", displayName=" + displayName + ", ownerName=" + ownerName + ", accessLevel=" + cursor.getInt(5));
            calendarModels.add(new CalendarModel(calendarId, accountName, accountType, displayName));
        }
        if (cursor != null) {
            cursor.close();
        }
        return calendarModels;
    }

    /**
     * Replaces the app's events for one month in the sync target. It deletes marked events whose
     * start falls in that month, then inserts one event per inspection and one per stored custom
     * event for the same period. The month goes to withDateFields, which reads it as 1-based.
     */
    @SuppressLint({"MissingPermission"})
    public static final void syncFCScheduleToCalendar(Context context, InspectionCalendar inspectionCalendar, int month, int year) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(inspectionCalendar, "fcCalendar");
        WhiteGlovePreferences preferences = WhiteGlovePreferences.getInstance(context);
        Intrinsics.checkExpressionValueIsNotNull(preferences, "Preferences.getInstance(context)");
        // With sync turned off the method returns before touching permissions or the provider.
        if (!preferences.getCalendarSyncToDeviceEnabled()) {
            return;
        }
        // checkSelfPermission returns 0 only when the permission is granted. Lacking either
        // permission turns sync off and clears the stored target, so later calls stop at the
        // sync-enabled check above.
        if (PermissionChecker.checkSelfPermission(context, "android.permission.WRITE_CALENDAR") != 0 || PermissionChecker.checkSelfPermission(context, "android.permission.READ_CALENDAR") != 0) {
            WhiteGlovePreferences syncEnabledPreferences = WhiteGlovePreferences.getInstance(context);
            Intrinsics.checkExpressionValueIsNotNull(syncEnabledPreferences, "Preferences.getInstance(context)");
            syncEnabledPreferences.setCalendarSyncToDeviceEnabled((Boolean) false);
            WhiteGlovePreferences syncTargetPreferences = WhiteGlovePreferences.getInstance(context);
            Intrinsics.checkExpressionValueIsNotNull(syncTargetPreferences, "Preferences.getInstance(context)");
            syncTargetPreferences.setCalendarSyncTo(null);
            return;
        }
        // Resolves the stored target to a current provider row id; -1 means no calendar matches
        // its account name, type and display name at contributor access, which is handled the same
        // way as a missing permission.
        CalendarModel calendarModel = getAndRefreshAppCalendar(context);
        if (calendarModel.getId() == -1) {
            WhiteGlovePreferences syncEnabledPreferences = WhiteGlovePreferences.getInstance(context);
            Intrinsics.checkExpressionValueIsNotNull(syncEnabledPreferences, "Preferences.getInstance(context)");
            syncEnabledPreferences.setCalendarSyncToDeviceEnabled((Boolean) false);
            WhiteGlovePreferences syncTargetPreferences = WhiteGlovePreferences.getInstance(context);
            Intrinsics.checkExpressionValueIsNotNull(syncTargetPreferences, "Preferences.getInstance(context)");
            syncTargetPreferences.setCalendarSyncTo(null);
            return;
        }
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(calendarModel, "calendarModel");
        if (calendarModel.getId() != -1) {
            Uri uri = CalendarContract.Events.CONTENT_URI;
            // Window bounds in epoch milliseconds: withDateFields with mask 56 (bits 3 to 5) sets
            // the year, month and day 1 but keeps the current time of day. getBeginningOfMonth
            // then moves to 00:00:00 on day 1 and getEndOfMonth to 23:59:59 on the month's last
            // day. For month 4 the window spans the 1st to the 30th, in the shared Calendar's time
            // zone.
            Cursor cursor = context.getContentResolver().query(uri, EVENT_PROJECTION, "((calendar_id = ?) AND (dtstart >= ?) AND (dtstart <= ?))", new String[]{String.valueOf(calendarModel.getId()), String.valueOf(DateUtilsKt.getBeginningOfMonth(DateUtilsKt.withDateFields(new Date(), year, month, 1, 0, 0, 0, 56)).getTime()), String.valueOf(DateUtilsKt.getEndOfMonth(DateUtilsKt.withDateFields(new Date(), year, month, 1, 0, 0, 0, 56)).getTime())}, null);
            while (cursor != null) {
                if (!cursor.moveToNext()) {
                    break;
                }
                long eventId = cursor.getLong(0);
                String eventTitle = cursor.getString(1);
                String eventDescription = cursor.getString(2);
                Long eventStart = Long.valueOf(cursor.getLong(3));
                Log.d("CalendarUtils", "#deleteFCScheduleFromExternalCalendar: " + "calID=" + calendarModel.getId() + ", eventId=" + eventId + ", eventTitle=" + eventTitle + ", " + "eventDescription=" + eventDescription + ", eventDTStart=" + eventStart);
                // Only events whose description starts with the marker are deleted, so other
                // events in the same calendar survive; events with a null description are skipped.
                if (eventDescription != null && eventDescription.startsWith("[Added by White Glove]")) {
                    // Appending the event id to Events.CONTENT_URI targets exactly one row; the
                    // returned delete count is only logged.
                    Uri eventUri = ContentUris.withAppendedId(uri, eventId);
                    Intrinsics.checkExpressionValueIsNotNull(eventUri, "ContentUris.withAppended…nts.CONTENT_URI, eventId)");
                    Log.i("CalendarUtils", "Rows deleted: " + context.getContentResolver().delete(eventUri, null, null));
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(calendarModel, "calendarModel");
        Intrinsics.checkParameterIsNotNull(inspectionCalendar, "fcCalendar");
        // Insertion follows deletion, so a repeated sync of the same month replaces, rather than
        // duplicates, the marked events that start inside the window.
        for (Inspection inspection : inspectionCalendar.inspections) {
            Date utcDate = inspection.toDate(month, year);
            Intrinsics.checkExpressionValueIsNotNull(utcDate, "inspection.getUTCDate(month, year)");
            // dtstart and dtend get the same value, so each inspection event has zero length at
            // the time inspection.toDate returns.
            long time = utcDate.getTime();
            ContentValues contentValues = new ContentValues();
            contentValues.put("calendar_id", Long.valueOf(calendarModel.getId()));
            contentValues.put("title", "Eval - Store #" + inspection.storeNumber);
            // The leading marker is what the deletion loop matches; changing it would leave events
            // written with the old text undeleted by later syncs.
            contentValues.put("description", "[Added by White Glove]\nPS: Do not modify this event as changes may be overwritten by the app.");
            contentValues.put("dtstart", Long.valueOf(time));
            contentValues.put("dtend", Long.valueOf(time));
            TimeZone timeZone = TimeZone.getTimeZone("UTC");
            Intrinsics.checkExpressionValueIsNotNull(timeZone, "TimeZone.getTimeZone(\"UTC\")");
            // eventTimezone receives TimeZone's display name for UTC in the default locale, not
            // the zone ID.
            contentValues.put("eventTimezone", timeZone.getDisplayName());
            Uri insertedUri = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, contentValues);
            String lastPathSegment;
            long eventId;
            // The inserted row's URI ends in the new event id. A null URI, or one with no path
            // segment, maps to -1. The id is used only for logging, and Long.parseLong throws if
            // the segment is not numeric.
            if (insertedUri != null && (lastPathSegment = insertedUri.getLastPathSegment()) != null) {
                eventId = Long.parseLong(lastPathSegment);
            } else {
                eventId = -1;
            }
            Log.d("CalendarUtils", "#insertFCScheduleInExternalCalendar: " + "calID=" + calendarModel.getId() + ", eventId=" + eventId + ", eventTitle=Eval for " + inspection.storeNumber);
        }
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(calendarModel, "calendarModel");
        // The local store must be opened before it is queried; its custom events are fetched for
        // the same year and month as the inspections.
        CalendarEventStore calendarEventStore = new CalendarEventStore(context);
        calendarEventStore.open();
        for (CalendarCustomEvent calendarCustomEvent : calendarEventStore.getEventsForPeriod(year, month, null)) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("calendar_id", Long.valueOf(calendarModel.getId()));
            contentValues.put("title", calendarCustomEvent.getTitle());
            // Same description layout as insertCustomEventInExternalCalendar: marker, details,
            // activity type and store number. Because of the marker, a later sync of this month
            // deletes these events too before re-adding them.
            contentValues.put("description", "[Added by White Glove]\n\n" + calendarCustomEvent.getDetails() + "\n\nActivity Type: " + calendarCustomEvent.getType() + "\nStore: #" + calendarCustomEvent.getStoreNumber() + "\nPS: Do not modify this event as changes may be overwritten by the app.");
            // Unlike inspections, custom events keep their own start and end times, so they can
            // span a range.
            contentValues.put("dtstart", Long.valueOf(calendarCustomEvent.getStartTime()));
            contentValues.put("dtend", Long.valueOf(calendarCustomEvent.getEndTime()));
            TimeZone timeZone = TimeZone.getTimeZone("UTC");
            Intrinsics.checkExpressionValueIsNotNull(timeZone, "TimeZone.getTimeZone(\"UTC\")");
            contentValues.put("eventTimezone", timeZone.getDisplayName());
            Uri insertedUri = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, contentValues);
            String lastPathSegment;
            long eventId;
            if (insertedUri != null && (lastPathSegment = insertedUri.getLastPathSegment()) != null) {
                eventId = Long.parseLong(lastPathSegment);
            } else {
                eventId = -1;
            }
            Log.d("CalendarUtils", "#insertCustomEventsInExternalCalendar: " + "calID=" + calendarModel.getId() + ", eventId=" + eventId + ", eventTitle=" + calendarCustomEvent.getType() + " for " + calendarCustomEvent.getStoreNumber());
        }
    }

    /**
     * Looks up the stored sync target by account name, account type and display name at
     * contributor access or higher. It writes the first match's _id into that model, or -1 when
     * nothing matches, and returns the model. getCalendarSyncTo() must return a model, since its
     * fields are read without a null check.
     */
    @SuppressLint({"MissingPermission"})
    public static final CalendarModel getAndRefreshAppCalendar(Context context) {
        WhiteGlovePreferences preferences = WhiteGlovePreferences.getInstance(context);
        Intrinsics.checkExpressionValueIsNotNull(preferences, "Preferences.getInstance(context)");
        CalendarModel calendarModel = preferences.getCalendarSyncTo();
        Uri uri = CalendarContract.Calendars.CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(uri, CALENDAR_PROJECTION, "((account_name = ?) AND (account_type = ?) AND (calendar_displayName = ?) AND (calendar_access_level >= ?))", new String[]{calendarModel.getAccountName(), calendarModel.getAccountType(), calendarModel.getDisplayName(), String.valueOf(500)}, null);
        // The id is reset before reading the cursor, so a null cursor or an empty result leaves -1
        // and no stale id survives a failed match.
        calendarModel.setId(-1);
        // Only the first row is read; if several calendars share all three values, the provider's
        // first one wins.
        if (cursor != null && cursor.moveToNext()) {
            calendarModel.setId(cursor.getLong(0));
            Log.d("CalendarUtils", "#getAndRefreshAppCalendarModel: calendar=" + calendarModel);
        }
        if (cursor != null) {
            cursor.close();
        }
        Intrinsics.checkExpressionValueIsNotNull(calendarModel, "calendarModel");
        return calendarModel;
    }

    /**
     * Writes a single custom event into the sync target at once, behind the same preference,
     * permission and target checks as syncFCScheduleToCalendar. The event carries the marker, so a
     * later sync of its month deletes it and re-inserts whatever the event store returns for that
     * month.
     */
    @SuppressLint({"MissingPermission"})
    public static final void insertCustomEventInExternalCalendar(Context context, CalendarCustomEvent calendarCustomEvent) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(calendarCustomEvent, "calendarCustomEvent");
        WhiteGlovePreferences preferences = WhiteGlovePreferences.getInstance(context);
        Intrinsics.checkExpressionValueIsNotNull(preferences, "Preferences.getInstance(context)");
        if (!preferences.getCalendarSyncToDeviceEnabled()) {
            return;
        }
        if (PermissionChecker.checkSelfPermission(context, "android.permission.WRITE_CALENDAR") != 0 || PermissionChecker.checkSelfPermission(context, "android.permission.READ_CALENDAR") != 0) {
            WhiteGlovePreferences syncEnabledPreferences = WhiteGlovePreferences.getInstance(context);
            Intrinsics.checkExpressionValueIsNotNull(syncEnabledPreferences, "Preferences.getInstance(context)");
            syncEnabledPreferences.setCalendarSyncToDeviceEnabled((Boolean) false);
            WhiteGlovePreferences syncTargetPreferences = WhiteGlovePreferences.getInstance(context);
            Intrinsics.checkExpressionValueIsNotNull(syncTargetPreferences, "Preferences.getInstance(context)");
            syncTargetPreferences.setCalendarSyncTo(null);
            return;
        }
        CalendarModel calendarModel = getAndRefreshAppCalendar(context);
        if (calendarModel.getId() == -1) {
            WhiteGlovePreferences syncEnabledPreferences = WhiteGlovePreferences.getInstance(context);
            Intrinsics.checkExpressionValueIsNotNull(syncEnabledPreferences, "Preferences.getInstance(context)");
            syncEnabledPreferences.setCalendarSyncToDeviceEnabled((Boolean) false);
            WhiteGlovePreferences syncTargetPreferences = WhiteGlovePreferences.getInstance(context);
            Intrinsics.checkExpressionValueIsNotNull(syncTargetPreferences, "Preferences.getInstance(context)");
            syncTargetPreferences.setCalendarSyncTo(null);
            return;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("calendar_id", Long.valueOf(calendarModel.getId()));
        contentValues.put("title", calendarCustomEvent.getTitle());
        contentValues.put("description", "[Added by White Glove]\n\n" + calendarCustomEvent.getDetails() + "\n\nActivity Type: " + calendarCustomEvent.getType() + "\nStore: #" + calendarCustomEvent.getStoreNumber() + "\nPS: Do not modify this event as changes may be overwritten by the app.");
        contentValues.put("dtstart", Long.valueOf(calendarCustomEvent.getStartTime()));
        contentValues.put("dtend", Long.valueOf(calendarCustomEvent.getEndTime()));
        TimeZone timeZone = TimeZone.getTimeZone("UTC");
        contentValues.put("eventTimezone", timeZone.getDisplayName());
        Uri insertedUri = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, contentValues);
        String lastPathSegment;
        long eventId;
        // As in the month sync, the new row id comes from the returned URI's last segment and is
        // only logged, with -1 when the insert returned no URI.
        if (insertedUri != null && (lastPathSegment = insertedUri.getLastPathSegment()) != null) {
            eventId = Long.parseLong(lastPathSegment);
        } else {
            eventId = -1;
        }
        Log.d("CalendarUtils", "#insertCustomEventInExternalCalendar: " + "calID=" + calendarModel.getId() + ", eventId=" + eventId + ", eventTitle=" + calendarCustomEvent.getType() + " for " + calendarCustomEvent.getStoreNumber());
    }
}
