/*
 * Holds one calendar event (id, title, type, store number, details, and start and end times in
 * epoch milliseconds) and carries it across Android Parcels. writeToParcel and the Parcel
 * constructor must keep the same field order, and the Creator rebuilds events through that
 * constructor. getDay and getDate derive calendar values from startTime for DateLookup.
 */
package com.bridabex.whiteglove.logic;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import com.bridabex.whiteglove.bl.calendar.DateUtilsKt;

public final class CalendarCustomEvent extends DateLookup implements Parcelable {
    /**
     * Starts at -1 until an id is set; the string fields start empty, so a default-constructed
     * event returns "" rather than null from its getters.
     */
    private long eventId = -1L;
    private String title = "";
    private String type = "";
    private String storeNumber = "";
    private String details = "";
    private long startTime;
    private long endTime;

    public final void setDetails(String details) {
        this.details = details;
    }

    public final void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setType(String type) {
        this.type = type;
    }

    @Override
    public int getDay() {
        // Field 5 is Calendar.DAY_OF_MONTH, read in the device's default time zone; Locale.US
        // fixes the calendar rules but not the zone.
        Calendar calendar = Calendar.getInstance(Locale.US);
        calendar.setTime(new Date(this.startTime));
        return calendar.get(5);
    }

    public final String getDetails() {
        return this.details;
    }

    public final long getEndTime() {
        return this.endTime;
    }

    public final long getEventId() {
        return this.eventId;
    }

    public final long getStartTime() {
        return this.startTime;
    }

    public final String getStoreNumber() {
        return this.storeNumber;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getType() {
        return this.type;
    }


    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order here must match the Parcel constructor exactly: one long, four strings, then
        // two longs.
        parcel.writeLong(this.eventId);
        parcel.writeString(this.title);
        parcel.writeString(this.type);
        parcel.writeString(this.storeNumber);
        parcel.writeString(this.details);
        parcel.writeLong(this.startTime);
        parcel.writeLong(this.endTime);
    }


    public final void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public final void setStoreNumber(String store) {
        this.storeNumber = store;
    }

    public final void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public Date getDate(int day, int month) {
        // Uses startTime as the base date and passes month before day to withDateFields, the
        // reverse of this method's parameter order.
        return DateUtilsKt.withDateFields(new Date(this.startTime), month, day, 0, 0, 0, 0, 60);
    }

    public static final class Creator implements android.os.Parcelable.Creator {

        @Override
        public Object createFromParcel(Parcel parcel) {
            return new CalendarCustomEvent(parcel);
        }

        @Override
        public Object[] newArray(int size) {
            return new CalendarCustomEvent[size];
        }
    }

    public CalendarCustomEvent() {
    }


    public CalendarCustomEvent(long eventId, String title, String type, String store, String details, long startTime, long endTime) {
        this.eventId = eventId;
        this.title = title;
        this.type = type;
        this.storeNumber = store;
        this.details = details;
        this.startTime = startTime;
        this.endTime = endTime;
    }


    public CalendarCustomEvent(Parcel parcel) {
        this.eventId = parcel.readLong();
        String readString = parcel.readString();
        // str is the "" fallback for a null title, type or store. It is overwritten only after
        // those three are set, so only details can take the read value.
        String str = "";
        setTitle(readString == null ? str : readString);
        String readString2 = parcel.readString();
        setType(readString2 == null ? str : readString2);
        String readString3 = parcel.readString();
        setStoreNumber(readString3 == null ? str : readString3);
        String readString4 = parcel.readString();
        if (readString4 != null) {
            str = readString4;
        }
        setDetails(str);
        this.startTime = parcel.readLong();
        this.endTime = parcel.readLong();
    }

    /**
     * Android finds this static field by the name CREATOR when it unparcels the class.
     */
    public static final Creator CREATOR = new Creator();

    @Override
    public int describeContents() {
        return 0;
    }
}
