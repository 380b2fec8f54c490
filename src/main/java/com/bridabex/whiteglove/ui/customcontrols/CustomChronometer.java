package com.bridabex.whiteglove.ui.customcontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * Elapsed-time display whose base is a wall-clock time (System.currentTimeMillis()), so a base
 * stored in the preferences survives restarts. While ticking it shows "HH:MM:SS" since the base,
 * refreshed every second.
 */
public class CustomChronometer extends TextView {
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
        removeCallbacks(tick);
        ticking = true;
        tick.run();
    }

    public void stopTicking() {
        ticking = false;
        removeCallbacks(tick);
    }

    void updateText() {
        long millis = System.currentTimeMillis() - baseMillis;
        if (millis < 0)
            millis = 0;
        setText(String.format(Locale.US, "%02d:%02d:%02d", millis / 3600000, (millis / 60000) % 60, (millis / 1000) % 60));
    }
}
