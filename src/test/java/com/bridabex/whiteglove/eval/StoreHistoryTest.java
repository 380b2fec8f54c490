/*
 * Checks the Eval screen's history of one restaurant: its header, which evaluations are listed and
 * in what order, how each row is worded and coloured, and what happens offline or when there are
 * no evaluations. The data comes from the test server through openEval. The offline test then
 * removes the active network and relies on what the earlier load left behind.
 */
package com.bridabex.whiteglove.eval;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.logic.StoreInspection;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A restaurant on the Eval screen and its evaluations of the last year (StoreFetchTask, EvaluationAdapter). */
@RunWith(RobolectricTestRunner.class)
public class StoreHistoryTest extends EvalTestBase {

    @Test
    public void currentStoreOpensWithItsEvaluationsOfTheLastYear() throws Exception {
        openEval("1001");
        assertEquals("Restaurant #1001 - 100 W Randolph St", ((TextView) eval.rootView.findViewById(R.id.txtStoreHeader)).getText().toString());
        // 5004 is older than a year; the rest come newest first.
        assertEquals(3, history().getAdapter().getCount());
        assertEquals(5001, ((StoreInspection) history().getAdapter().getItem(0)).inspectionId);
        assertEquals(5003, ((StoreInspection) history().getAdapter().getItem(2)).inspectionId);

        // The month name and dates are built from evaluation 5001's start time with started, so
        // these assertions hold whatever dates the fixture uses.
        assertEquals(started(5001, "MMMM"), text(row(0), R.id.view_month_txt));
        assertEquals(started(5001, "MM/dd/yyyy") + "\nIn Compliance - Points: 0", text(row(0), R.id.view_compliance_txt));
        assertEquals("Summary\n[" + started(5001, "MM/dd/yyyy") + "] Clean and well run.\n", text(row(0), R.id.view_summary_txt));
        // The second row's compliance text is expected in red.
        assertEquals(Color.RED, ((TextView) row(1).findViewById(R.id.view_compliance_txt)).getCurrentTextColor());
        assertTrue(eval.storeDataLoaded);
    }

    @Test
    public void offlineTheLastCopyIsShownAndWithoutOneTheMessage() throws Exception {
        openEval("1001");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the next loads run as if the device were offline.
        shadowOf(cm).setActiveNetworkInfo(null);

        // Refreshing while offline still lists the three evaluations, taken from the copy left by
        // the first load.
        eval.rootView.findViewById(R.id.btnRefreshHistory).performClick();
        waitForTasks();
        assertEquals(3, history().getAdapter().getCount());

        // Store 1002 was never loaded, so offline there is nothing to fall back on and the error
        // dialog is shown.
        app.setSecondaryAccount(store("1002"));
        eval.showCurrentStore(null);
        waitForTasks();
        assertEquals("Could not connect to the server and no data found in cache. Please try again later.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void restaurantWithoutEvaluationsSaysSo() throws Exception {
        // The evaluations are emptied before the screen opens, so the first load already finds
        // none and shows the toast.
        server.data.put("evaluations", new JSONArray());
        openEval("1002");
        assertEquals("No evaluations for this restaurant as of a year ago", ShadowToast.getTextOfLatestToast());
    }
}
