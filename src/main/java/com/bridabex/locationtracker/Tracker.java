/*
 * Holds one tracker's id, options and event listener, all fixed at construction, plus a start date
 * that may be null and can be replaced later.
 */
package com.bridabex.locationtracker;

import java.util.Date;

public final class Tracker {
    private Date date;
    private final String id;
    private final LocationTrackerManager.TrackerOptions options;
    private final TrackerEventListener eventListener;

    /**
     * Only bit 8 of defaultMask is read: mask 8 stores null even for a non-null date, and mask 0
     * stores the given date.
     */
    public Tracker(String id, LocationTrackerManager.TrackerOptions options, TrackerEventListener eventListener, Date date, int defaultMask) {
        // bit 3 of defaultMask set: no date was given
        Date startDate = (defaultMask & 8) != 0 ? null : date;
        this.id = id;
        this.options = options;
        this.eventListener = eventListener;
        this.date = startDate;
    }

    public final TrackerEventListener getEventListener() {
        return eventListener;
    }

    public final Date getDate() {
        return date;
    }

    public final LocationTrackerManager.TrackerOptions getOptions() {
        return options;
    }

    public final String getId() {
        return id;
    }

    public final void setDate(Date date) {
        this.date = date;
    }
}
