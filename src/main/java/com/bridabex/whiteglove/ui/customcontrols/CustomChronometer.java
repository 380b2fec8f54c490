/*
 * startTicking runs tick at once, and tick reposts itself every 1000 ms while ticking is true.
 * stopTicking clears the flag and the pending post. setBaseMillis redraws at once, whether or not
 * the view is ticking. Subclasses change only updateText.
 */
package com.bridabex.whiteglove.ui.customcontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Chronometer;

import java.util.Locale;

/**
 * Elapsed-time display whose base is a wall-clock time (System.currentTimeMillis()), so a base
 * stored in the preferences survives restarts. While ticking it shows "HH:MM:SS" since the base,
 * refreshed every second. A Chronometer only so that CountdownChronometer can be one; its own
 * start/stop/setBase are not used here.
 */
public class CustomChronometer extends Chronometer {
    long baseMillis;
    boolean ticking = false;

    final Runnable tick = new Runnable() {
        @Override
        public void run() {
            updateText();
            if (ticking)
                postDelayed(this, 1000);
        }
    };

    public CustomChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBaseMillis(long base) {
        baseMillis = base;
        updateText();
    }

    public void startTicking() {
        // Removing any pending tick first keeps a second start from running two chains of posts,
        // each refreshing once a second.
        removeCallbacks(tick);
        ticking = true;
        tick.run();
    }

    public void stopTicking() {
        ticking = false;
        removeCallbacks(tick);
    }

    void updateText() {
        // A base in the future shows 00:00:00 rather than a negative time.
        setText(hms(Math.max(0, System.currentTimeMillis() - baseMillis)));
    }

    static String hms(long millis) {
        // Hours do not wrap at 24: 3725000 ms gives "01:02:05", and 90000000 ms gives "25:00:00".
        return String.format(Locale.US, "%02d:%02d:%02d", millis / 3600000, (millis / 60000) % 60, (millis / 1000) % 60);
    }
}
