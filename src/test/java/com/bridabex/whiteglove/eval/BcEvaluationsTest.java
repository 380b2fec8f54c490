/*
 * Opens StoreHistoryFCActivity with a session list holding one more consultant (fcId 102). It
 * checks the month's evaluation list for the signed-in user and for that consultant chosen in the
 * BC dialog. The second test steps to an empty next month, then cancels the progress dialog of a
 * step back, and expects the month label and the empty list to stay as they were. open() sets the
 * sessions before building the activity, so the dialog can offer that consultant.
 */
package com.bridabex.whiteglove.eval;

import android.app.ProgressDialog;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.logic.FieldConsultant;
import com.bridabex.whiteglove.ui.StoreHistoryFCActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

/** A supervisor's view of a BC's evaluations in a month (StoreHistoryFCActivity, EvalsLoadTask). */
@RunWith(RobolectricTestRunner.class)
public class BcEvaluationsTest extends EvalTestBase {

    @Test
    public void bcsMonthOfEvaluations() throws Exception {
        StoreHistoryFCActivity screen = open();
        // The signed-in user's own entry is labelled "Myself".
        assertEquals("Myself", text(screen.getWindow().getDecorView(), R.id.btnBC));
        ListView list = screen.findViewById(R.id.view_history_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("#1002", text(list.getAdapter().getView(0, null, list), R.id.view_month_txt));

        screen.findViewById(R.id.btnBC).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        waitForTasks();
        assertEquals("Bob Bronze", text(screen.getWindow().getDecorView(), R.id.btnBC));
        // The list is replaced by the consultant's month, not added to.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("#3001", text(list.getAdapter().getView(0, null, list), R.id.view_month_txt));
    }

    @Test
    public void emptyMonthSaysSoAndCancelGoesBack() throws Exception {
        StoreHistoryFCActivity screen = open();
        ListView list = screen.findViewById(R.id.view_history_list);
        screen.findViewById(R.id.btnNextMonth).performClick();
        waitForTasks();
        // An empty month shows a toast and an empty list.
        assertEquals("No evaluations found", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getCount());

        // Recorded so the test can see that a cancelled load leaves the label unchanged.
        String shown = text(screen.getWindow().getDecorView(), R.id.txtMonth);
        screen.findViewById(R.id.btnPrevMonth).performClick();
        ((ProgressDialog) ShadowDialog.getLatestDialog()).cancel();
        waitForTasks();
        assertEquals(shown, text(screen.getWindow().getDecorView(), R.id.txtMonth));
        assertEquals(0, list.getAdapter().getCount());
    }

    StoreHistoryFCActivity open() throws Exception {
        FieldConsultant bob = new FieldConsultant();
        bob.fcId = 102;
        bob.fcName = "Bob Bronze";
        // A single session is enough for the dialog's second item.
        app.setSessions(Collections.singletonList(bob));
        StoreHistoryFCActivity screen = Robolectric.buildActivity(StoreHistoryFCActivity.class).setup().get();
        waitForTasks();
        return screen;
    }
}
