/*
 * Tests the special evaluation criteria that the sign-in stores from the server's evalCriteria
 * list. visitThenEndDay starts a Restaurant Visit at store 1001 and clicks End Work Day. Each test
 * then answers the criteria screen, or expects none. endNotesAndSync answers the missing-signature
 * and end-notes screens and runs the sync until the queue is empty, so the server's timeTracks can
 * be read. The last test presses Email checklist instead and reads the server's sentEmails.
 */
package com.bridabex.whiteglove.timeclock;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.ui.EvalMissingSigActivity;
import com.bridabex.whiteglove.ui.EvalSpecialCriteriaActivity;
import com.bridabex.whiteglove.ui.TimeTrackEndNotesActivity;
import com.bridabex.whiteglove.ui.TimeTrackNotesActivity;
import com.bridabex.whiteglove.ui.WhiteGloveActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The special evaluation criteria that the sign-in stores: at the end of a restaurant visit inside
 * their dates they are ticked and sent with the END event, or their checklist is e-mailed.
 */
@RunWith(RobolectricTestRunner.class)
public class SpecialCriteriaTest extends TimeClockTestBase {

    /** Starts a Restaurant Visit at #1001 and presses End Work Day. */
    WhiteGloveActivity visitThenEndDay() throws Exception {
        WhiteGloveActivity home = home(new Intent());
        home.findViewById(R.id.btnStartWorkday).performClick();
        // Item 1 is Restaurant Visit, which starts the restaurant selection for a result before
        // any notes screen.
        shadowOf(dialog("Select Activity")).clickOnItem(1);
        Intent selection = shadowOf(home).getNextStartedActivityForResult().intent;
        // The restaurant comes back in the store extra, in the same form the selection screen
        // returns it.
        shadowOf(home).receiveResult(selection, Activity.RESULT_OK, new Intent().putExtra("store", "1001"));
        answer(home, TimeTrackNotesActivity.class, notes -> press(notes, "Done"));
        // Waiting for the toast makes sure the start has been recorded before End Work Day is
        // clicked.
        waitFor(() -> "Work started".equals(ShadowToast.getTextOfLatestToast()));
        home.findViewById(R.id.btnEndWorkday).performClick();
        return home;
    }

    /**
     * Answers the screens that follow the criteria step in order: first a missing-signature
     * reason, then the end notes. It then syncs until nothing is queued, so the END event has
     * reached the server.
     */
    void endNotesAndSync(WhiteGloveActivity home) throws Exception {
        answer(home, EvalMissingSigActivity.class, screen -> {
            type(screen, R.id.missingSigText, "Owner away");
            // The Done handler is called directly with null for its view argument.
            screen.btnDone_onClick(null);
        });
        answer(home, TimeTrackEndNotesActivity.class, notes -> press(notes, "Done"));
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Work ended"));
        sync(() -> queued() == 0);
    }

    @Test
    public void tickedCriteriaReachTheEndEvent() throws Exception {
        // This is the first criterion on the server, which the sign-in in @Before has already
        // stored in the app.
        JSONObject criteria = server.data.getJSONArray("evalCriteria").getJSONObject(0);
        WhiteGloveActivity home = visitThenEndDay();
        answer(home, EvalSpecialCriteriaActivity.class, screen -> {
            ListView list = screen.findViewById(R.id.criteriaList);
            assertEquals(criteria.getString("name"), list.getItemAtPosition(0));
            // Only position 0 is ticked, so exactly one criterion should be sent.
            list.setItemChecked(0, true);
            press(screen, "Done");
        });
        endNotesAndSync(home);

        JSONArray sent = server.data.getJSONArray("timeTracks").getJSONObject(0).getJSONArray("evalCriterias");
        assertEquals(1, sent.length());
        // The criterion sent with the END event is matched to the server's by its key.
        assertEquals(criteria.getString("key"), sent.getJSONObject(0).getString("key"));
    }

    @Test
    public void outsideTheCriteriasDatesTheScreenIsSkipped() throws Exception {
        // Next month's 1st to its 28th always lies wholly after today, and day 28 exists in every
        // month.
        Calendar next = Calendar.getInstance();
        next.add(Calendar.MONTH, 1);
        server.data.getJSONArray("evalCriteria").getJSONObject(0)
                .put("fromDate", new SimpleDateFormat("yyyy-MM-01'T'00:00:00", Locale.US).format(next.getTime()))
                .put("toDate", new SimpleDateFormat("yyyy-MM-28'T'23:59:59", Locale.US).format(next.getTime()));
        // Signing in again reloads the criteria with the new dates, because the sign-in in @Before
        // stored the old ones.
        signIn("ann.field@example.com", "Glove2024");

        // No criteria screen is answered here: End Work Day goes straight to the missing-signature
        // screen.
        endNotesAndSync(visitThenEndDay());
        assertEquals(0, server.data.getJSONArray("timeTracks").getJSONObject(0).getJSONArray("evalCriterias").length());
    }

    @Test
    public void checklistIsEmailedFromTheCriteriaScreen() throws Exception {
        WhiteGloveActivity home = visitThenEndDay();
        answer(home, EvalSpecialCriteriaActivity.class, screen -> press(screen, "Email checklist"));
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Checklist sent"));

        JSONObject mail = server.data.getJSONArray("sentEmails").getJSONObject(0);
        // The mail goes to the account that signed in and carries the criterion's key.
        assertEquals("ann.field@example.com", mail.getString("to"));
        assertEquals(server.data.getJSONArray("evalCriteria").getJSONObject(0).getString("key"), mail.getString("key"));
    }
}
