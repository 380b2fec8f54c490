package com.bridabex.whiteglove.ui.customcontrols;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Chronometer;

import java.util.Locale;

/**
 * Counts down to a wall-clock end time (the base, in System.currentTimeMillis() terms, as
 * WorkdayManager.getOverTimeEndMillis returns it). Shows "HH:MM:SS" left, and once the end has
 * passed "-HH:MM:SS" in red.
 */
public class CountdownChronometer extends Chronometer {
    long endMillis;
    boolean ticking = false;

    final Runnable tick = new Runnable() {
        @Override
        public void run() {
            updateText();
            if (ticking)
                postDelayed(this, 1000);
        }
    };

    public CountdownChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setBase(long base) {
        endMillis = base;
        updateText();
    }

    @Override
    public void start() {
        removeCallbacks(tick);
        ticking = true;
        tick.run();
    }

    @Override
    public void stop() {
        ticking = false;
        removeCallbacks(tick);
    }

    void updateText() {
        long millis = endMillis - System.currentTimeMillis();
        long abs = Math.abs(millis);
        setTextColor(millis < 0 ? Color.RED : Color.WHITE);
        setText((millis < 0 ? "-" : "") + String.format(Locale.US, "%02d:%02d:%02d", abs / 3600000, (abs / 60000) % 60, (abs / 1000) % 60));
    }
}
