package com.bridabex.whiteglove.timesheets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bridabex.whiteglove.AppTestBase;
import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.ui.TimeSheetManualSignatureViewActivity;
import com.bridabex.whiteglove.ui.TimeSheetsFragment;
import com.bridabex.whiteglove.ui.TimesheetWhosWorkingActivity;
import com.bridabex.whiteglove.ui.WhiteGloveActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Ann (fcId 101) signed in through SessionManager. What the time clock recorded is put straight into the stand-in's timeTracks. */
public abstract class TimesheetTestBase extends AppTestBase {

    @Before
    public void signInAnn() {
        signIn("ann.field@example.com", "Glove2024");
    }

    /** A day relative to today (0 today, -1 yesterday), at midnight. */
    static Calendar day(int offset) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, offset);
        return c;
    }

    /** Records a time track as the time clock leaves it, from and to local "HH:mm" of that day. */
    JSONObject track(int fcId, Calendar day, String from, String to, int activityId, String activity, String storeNumber) throws Exception {
        JSONArray tracks = server.data.getJSONArray("timeTracks");
        JSONObject track = new JSONObject()
                .put("timeTrackId", tracks.length() + 1)
                .put("fcId", fcId)
                .put("eventType", activity.equals("Lunch") ? "LUNCH" : activity.equals("Break") ? "BREAK" : "ACTIVITY")
                .put("start", utc(day, from))
                .put("end", to.isEmpty() ? "" : utc(day, to))
                .put("timeZone", zone(day))
                .put("storeNumber", storeNumber)
                .put("activityId", activityId)
                .put("activity", activity)
                .put("notes", "")
                .put("startMileage", -1);
        tracks.put(track);
        return track;
    }

    static String utc(Calendar day, String hhmm) {
        Calendar c = (Calendar) day.clone();
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hhmm.substring(0, 2)));
        c.set(Calendar.MINUTE, Integer.parseInt(hhmm.substring(3)));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(c.getTime());
    }

    static String zone(Calendar day) {
        int minutes = TimeZone.getDefault().getOffset(day.getTimeInMillis()) / 60000;
        return String.format(Locale.US, "%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60);
    }

    static WhiteGloveActivity home() {
        WhiteGloveActivity home = Robolectric.buildActivity(WhiteGloveActivity.class, new Intent()).setup().get();
        ShadowLooper.idleMainLooper();
        return home;
    }

    /** The time clock's "Time Reports" button: the timesheet screen opens with the month's report. */
    static TimesheetWhosWorkingActivity timeReports(WhiteGloveActivity home) throws Exception {
        home.findViewById(R.id.btnTimeReports).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(TimesheetWhosWorkingActivity.class.getName(), intent.getComponent().getClassName());
        return open(intent);
    }

    static TimesheetWhosWorkingActivity open(Intent intent) throws Exception {
        TimesheetWhosWorkingActivity screen = Robolectric.buildActivity(TimesheetWhosWorkingActivity.class, intent).setup().get();
        waitFor(() -> screen.whosWorkingFragment.reportData.periods.size() > 0 && !busy());
        return screen;
    }

    static boolean busy() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog instanceof android.app.ProgressDialog && dialog.isShowing();
    }

    /** Picks the list dialog's item that shows this text. */
    static void choose(AlertDialog dialog, String item) {
        android.widget.ListView list = dialog.getListView();
        for (int i = 0; i < list.getCount(); i++)
            if (item.equals(String.valueOf(list.getItemAtPosition(i)))) {
                shadowOf(dialog).clickOnItem(i);
                return;
            }
        throw new AssertionError("no item " + item);
    }

    /** The pager's current page, built by its own adapter. */
    static ListView page(androidx.viewpager.widget.ViewPager pager) {
        return (ListView) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    static List<View> dayRows(Activity screen) {
        return rows(page((androidx.viewpager.widget.ViewPager) screen.findViewById(R.id.viewDailyPager)));
    }

    static List<View> weekRows(Activity screen) {
        return rows(page((androidx.viewpager.widget.ViewPager) screen.findViewById(R.id.viewWeeklyPager)));
    }

    /** Every row of a list as its adapter draws it. */
    static List<View> rows(ListView list) {
        List<View> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            rows.add(adapter.getView(i, null, list));
        return rows;
    }

    static TimeSheetsFragment fragment(TimesheetWhosWorkingActivity screen) {
        return screen.whosWorkingFragment;
    }

    /** Works the screen the activity started for a result and hands the result back. */
    static <T extends Activity> T answer(Activity from, Class<T> screen, ScreenAction<T> action) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("no screen started for a result", started);
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, started.intent).setup().get();
        action.fill(activity);
        ShadowLooper.idleMainLooper();
        shadowOf(from).receiveResult(started.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        ShadowLooper.idleMainLooper();
        return activity;
    }

    interface ScreenAction<T> {
        void fill(T activity) throws Exception;
    }

    /** Signs on the signature screen with a stroke and taps Done. */
    static void sign(TimeSheetManualSignatureViewActivity screen) {
        View pad = ((ViewGroup) screen.findViewById(R.id.signatureCanvas)).getChildAt(0);
        long t = System.currentTimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 120, 30, 0));
        press(screen, "Done");
    }

    JSONArray outbox() throws Exception {
        return server.data.has("outbox") ? server.data.getJSONArray("outbox") : new JSONArray();
    }
}
