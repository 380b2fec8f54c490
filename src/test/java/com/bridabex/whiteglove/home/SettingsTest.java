/*
 * Exercises the settings screen's header-timer checkboxes, the cache-clearing confirmation and the
 * device-calendar toggle. Each test checks the widgets and the prefs that each click writes. Every
 * click is expected to save immediately, with no separate save step.
 */
package com.bridabex.whiteglove.home;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.ui.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings: the header timer options, with the hours summary only while a timer is on; clearing the caches; device-calendar sync. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends HomeTestBase {

    @Test
    public void timerOptionsAreSavedAndSummaryNeedsATimer() {
        SettingsActivity settings = start(SettingsActivity.class, new Intent());
        CheckBox activity = settings.findViewById(R.id.chkTimerActivity);
        CheckBox day = settings.findViewById(R.id.chkTimerDay);
        CheckBox remaining = settings.findViewById(R.id.chkTimerCountDown);
        CheckBox summary = settings.findViewById(R.id.chkTimerSummary);
        // By default the summary box is both enabled and checked.
        assertTrue(summary.isEnabled() && summary.isChecked());

        remaining.performClick();
        // A click alone writes the pref; nothing else has to be pressed.
        assertFalse(prefs.getTimeSheetCountDownDayEnabled());
        // The header was on Day Remaining (the default), now off: it moves to the first timer on.
        assertEquals(0, prefs.getCurrentTimeSheetCountDownType());

        activity.performClick();
        day.performClick();
        assertFalse(prefs.getTimeSheetTimerActivityEnabled());
        assertFalse(prefs.getTimeSheetTimerDayEnabled());
        // With all three timers off, the summary box is disabled and unchecked, and its pref is
        // switched off as well, not just hidden.
        assertFalse(summary.isEnabled() || summary.isChecked());
        assertFalse(prefs.getTimeSheetTimerSummaryEnabled());

        // Turning one timer back on enables the summary box again but does not check it; a
        // separate click is needed to turn the summary pref back on.
        day.performClick();
        assertTrue(prefs.getTimeSheetTimerDayEnabled());
        assertTrue(summary.isEnabled());
        summary.performClick();
        assertTrue(prefs.getTimeSheetTimerSummaryEnabled());
    }

    @Test
    public void clearCacheAsksFirstThenClears() throws Exception {
        SettingsActivity settings = start(SettingsActivity.class, new Intent());
        settings.findViewById(R.id.btnClearCache).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Clear Cache", shadowOf(confirm).getTitle().toString());

        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The cache is cleared asynchronously, so the test waits for the toast instead of
        // asserting right after the click.
        waitFor(() -> "Cache cleared.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Cache cleared.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deviceCalendarSyncStaysOffWithNoCalendar() {
        // The calendar permissions are granted first so the click reaches the calendar lookup
        // instead of a permission request; the test device has no calendars, as the toast shows.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        SettingsActivity settings = start(SettingsActivity.class, new Intent());
        CheckBox sync = settings.findViewById(R.id.chkCalendarSync);
        sync.performClick();
        assertEquals("No calendars found on this device", ShadowToast.getTextOfLatestToast());
        // After the failed lookup the box is unchecked again and the pref stays off, so no
        // half-enabled state is left behind.
        assertFalse(sync.isChecked());
        assertFalse(prefs.getCalendarSyncToDeviceEnabled());
    }
}
