/*
 * Looks restaurants up by number through the Eval screen's search bar. type opens the bar from the
 * menu, submits the text with the search action, and checks that the bar hides again. search then
 * builds StoreDetailActivity from the intent home started and waits for its lookup. A restaurant
 * in the user's territory becomes the secondary account's store and sends the user back to the
 * home screen. One outside it, or text that matches nothing, leaves the current store as it was.
 */
package com.bridabex.whiteglove.eval;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.ui.StoreDetailActivity;
import com.bridabex.whiteglove.ui.WhiteGloveActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A restaurant looked up by number from the Eval screen (StoreDetailActivity, EvaluationDetailsTask). */
@RunWith(RobolectricTestRunner.class)
public class StoreLookupTest extends EvalTestBase {

    @Test
    public void ownRestaurantBecomesTheCurrentStoreOnTheEvalScreen() throws Exception {
        openEval("1001");
        StoreDetailActivity lookup = search("2001");
        // The found restaurant is already the current store before the lookup screen hands back.
        assertEquals("2001", app.getSecondaryAccount().storeNumber);
        Intent back = shadowOf(lookup).getNextStartedActivity();
        assertEquals(WhiteGloveActivity.class.getName(), back.getComponent().getClassName());
        // The pos extra is read with a default of 0, so an intent without it would fail this
        // check.
        assertEquals(1, back.getIntExtra("pos", 0));
        assertTrue(lookup.isFinishing());

        // The Eval screen, shown again, opens the new current store.
        eval.showCurrentStore(null);
        waitForTasks();
        assertEquals(1, history().getAdapter().getCount());
        // Evaluation 5006 is listed with 6 points and is still in compliance.
        assertEquals(started(5006, "MM/dd/yyyy") + "\nIn Compliance - Points: 6", text(row(0), R.id.view_compliance_txt));
    }

    @Test
    public void otherTerritoryOrNoNumberIsNotFound() throws Exception {
        openEval("1001");
        StoreDetailActivity lookup = search("3001");
        assertEquals("No evaluation details found for 3001 or restaurant does not belong to your territory.",
                ShadowToast.getTextOfLatestToast());
        // After a failed lookup the current store is unchanged and no screen is started.
        assertEquals("1001", app.getSecondaryAccount().storeNumber);
        assertEquals(null, shadowOf(lookup).getNextStartedActivity());

        // "#!" starts no lookup screen; the toast puts its own # before the typed text, hence
        // "##!".
        type("#!");
        assertEquals("No restaurants were found having restaurant ##!", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    /** Types the number in the Eval screen's search and runs the lookup it starts. */
    StoreDetailActivity search(String number) throws Exception {
        type(number);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(number, open.getStringExtra("storeNumber"));
        StoreDetailActivity lookup = Robolectric.buildActivity(StoreDetailActivity.class, open).setup().get();
        waitForTasks();
        return lookup;
    }

    void type(String number) {
        // The search menu item is what shows the search bar.
        shadowOf(home).clickMenuItem(R.id.action_search);
        assertEquals(View.VISIBLE, eval.rootView.findViewById(R.id.mapSearchBar).getVisibility());
        EditText search = (EditText) eval.rootView.findViewById(R.id.txtStoreSearch);
        search.setText(number);
        // IME_ACTION_SEARCH submits the text as the keyboard's search key would, and the bar must
        // then be gone.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(View.GONE, eval.rootView.findViewById(R.id.mapSearchBar).getVisibility());
    }
}
