/*
 * Tracks an activity in prefs that started an hour ago, within a workday that started two hours
 * ago, and opens the home screen. A local broadcast then refreshes the header, which must name the
 * activity and run the activity timer. Each tap on the header moves to the next timer type. With
 * Day Remaining turned off, the tap after Day Elapsed opens the hours summary instead.
 */
package com.bridabex.whiteglove.home;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.ui.WhiteGloveActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The header shows the running activity and one timer; a tap steps to the next enabled timer. */
@RunWith(RobolectricTestRunner.class)
public class HeaderTimerTest extends HomeTestBase {

    @Test
    public void headerShowsTimersAndTapCyclesThem() {
        long now = System.currentTimeMillis();
        prefs.setTrackingON(true);
        // The bases are set 7,200,000 ms (2 h) and 3,600,000 ms (1 h) before now, so the chronos
        // read about 02:00:00 and 01:00:00.
        prefs.setHoursWorkedChronoBase(now - 2 * 3600000L);
        prefs.setHoursWorkedActivityChronoBase(now - 3600000L);
        prefs.setTimeTrackActivity("Visit");
        prefs.setTimeTrackStoreNumber("1234");
        prefs.setTimeSheetCountDownDayEnabled(false);
        // Type 0 is the Activity Elapsed timer the header starts with.
        prefs.setCurrentTimeSheetCountDownType(0);
        WhiteGloveActivity home = start(WhiteGloveActivity.class, new Intent());

        // The header is refreshed by the clock-event broadcast (its on-resume refresh waits behind
        // the licence check).
        Intent refresh = new Intent("com.bridabex.whiteglove.MainActivity.action.FORCE_CLOCK_OUT");
        refresh.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(home).sendBroadcast(refresh);
        ShadowLooper.idleMainLooper();

        View header = home.findViewById(R.id.header_current_activity_layout);
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals("Visit #1234", text(home, R.id.header_current_activity_text));
        assertEquals("Activity Elapsed: ", text(home, R.id.timer_type_text));
        // Only the start of the reading is compared, which leaves the last seconds digit open for
        // the time spent since now was read.
        assertTrue(text(home, R.id.hoursActivityChrono).startsWith("01:00:0"));

        header.performClick();
        // The tap moves type 0 to 1, Day Elapsed, and shows it in a toast and in the day chrono.
        assertEquals(1, prefs.getCurrentTimeSheetCountDownType());
        assertEquals("Day Elapsed", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, home.findViewById(R.id.hoursDayActivityChrono).getVisibility());
        assertTrue(text(home, R.id.hoursDayActivityChrono).startsWith("02:00:0"));

        // Day Remaining is off: the next tap goes on to the hours summary.
        header.performClick();
        assertEquals("com.bridabex.whiteglove.ui.HoursSummaryActivity",
                org.robolectric.Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    static String text(WhiteGloveActivity home, int id) {
        // Reads the text of a TextView of the home screen by its id.
        return ((TextView) home.findViewById(id)).getText().toString();
    }
}
