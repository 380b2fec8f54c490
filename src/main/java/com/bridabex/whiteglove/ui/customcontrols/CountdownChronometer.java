/*
 * Shows the time left until a wall-clock end and reuses CustomChronometer's one-second tick.
 * Chronometer's setBase, start and stop are routed to the millisecond base and that tick, so
 * callers using the plain Chronometer API get the countdown.
 */
package com.bridabex.whiteglove.ui.customcontrols;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * Counts down to a wall-clock end time (the base, in System.currentTimeMillis() terms, as
 * WorkdayManager.getOverTimeEndMillis returns it). Shows "HH:MM:SS" left, and once the end has
 * passed "-HH:MM:SS" in red. Ticks as CustomChronometer does, under Chronometer's own names.
 */
public class CountdownChronometer extends CustomChronometer {

    public CountdownChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setBase(long base) {
        setBaseMillis(base);
    }

    @Override
    public void start() {
        startTicking();
    }

    @Override
    public void stop() {
        stopTicking();
    }

    @Override
    void updateText() {
        // Positive while the end is ahead. For example, 90 seconds past the end gives -90000,
        // shown as "-00:01:30" in red.
        long millis = baseMillis - System.currentTimeMillis();
        setTextColor(millis < 0 ? Color.RED : Color.WHITE);
        setText((millis < 0 ? "-" : "") + hms(Math.abs(millis)));
    }
}
