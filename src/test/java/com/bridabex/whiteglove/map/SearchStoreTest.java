/*
 * Drives SearchStoreActivity: a number is typed, Go is tapped, and the background search ends with
 * a toast giving the result count. List rows are then built through the adapter and their arrow is
 * tapped. Opened from a plain Intent, the screen returns the picked store as its activity result.
 * Opened from the calendar with restricted set, it finds only the consultant's own stores and the
 * pick opens WhiteGloveActivity. Every pick also becomes the app's secondary account.
 */
package com.bridabex.whiteglove.map;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.ui.SearchStoreActivity;
import com.bridabex.whiteglove.ui.WhiteGloveActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Searching restaurants by number (SearchStoreActivity, EvaluationDetailsTask) on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SearchStoreTest extends MapTestBase {

    static SearchStoreActivity search(Intent intent, String number) throws InterruptedException {
        // Clearing the toasts first means the wait below can end only on this search's toast, not
        // on one from an earlier search in the same test.
        ShadowToast.reset();
        SearchStoreActivity screen = Robolectric.buildActivity(SearchStoreActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.editTextStoreNumber)).setText(number);
        screen.findViewById(R.id.btnGo).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return screen;
    }

    static View row(SearchStoreActivity screen, int position) {
        ListView list = screen.findViewById(R.id.view_list);
        // Rows are built straight from the adapter with no recycled view, so a row can be read and
        // clicked without laying out the list.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void listsTheMatchingRestaurantsAndReturnsTheOnePicked() throws Exception {
        // "100" finds two seeded stores, 1001 and 1002, which are listed in that order.
        SearchStoreActivity screen = search(new Intent(), "100");

        assertEquals("2 results", ShadowToast.getTextOfLatestToast());
        View first = row(screen, 0);
        assertEquals("#1001", ((TextView) first.findViewById(R.id.view_storeNumber_text_list)).getText().toString());
        assertEquals("100 W Randolph St", ((TextView) first.findViewById(R.id.view_storeAddress_text_list)).getText().toString());

        row(screen, 1).findViewById(R.id.btnArrow_list).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("1002", shadowOf(screen).getResultIntent().getStringExtra("storeNumber"));
        // The result carries both the number and the id of the picked store; 1002 has id 2 in the
        // seeded data.
        assertEquals(2, shadowOf(screen).getResultIntent().getIntExtra("storeId", -1));
        assertEquals("1002", app.getSecondaryAccount().storeNumber);
    }

    @Test
    public void fromTheCalendarOnlyOwnStoresOpenOnTheEvalTab() throws Exception {
        Intent fromCalendar = new Intent().putExtra("type", "calendar").putExtra("restricted", true);
        // Store 3001 belongs to another consultant, so the restricted search finds nothing.
        search(fromCalendar, "3001"); // Bob's restaurant
        assertEquals("0 results", ShadowToast.getTextOfLatestToast());

        SearchStoreActivity screen = search(fromCalendar, "2001");
        assertEquals("1 result", ShadowToast.getTextOfLatestToast());
        row(screen, 0).findViewById(R.id.btnArrow_list).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(WhiteGloveActivity.class.getName(), next.getComponent().getClassName());
        // The pick opens the home screen with pos 1 in its intent.
        assertEquals(1, next.getIntExtra("pos", 0));
        assertEquals("2001", app.getSecondaryAccount().storeNumber);
    }

    @Test
    public void blankNumberStartsNoSearch() {
        SearchStoreActivity screen = Robolectric.buildActivity(SearchStoreActivity.class).setup().get();
        // With the field left empty, Go only shows a prompt, and the check runs at once without
        // waiting.
        screen.findViewById(R.id.btnGo).performClick();
        assertEquals("Please enter a restaurant number", ShadowToast.getTextOfLatestToast());
    }
}
