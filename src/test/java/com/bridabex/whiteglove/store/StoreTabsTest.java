/*
 * Opens store 1001, and store 1002 for the lease case, on the Eval screen and clicks its store
 * tabs to check what each shows from the test server's data. The tests cover the ordering name,
 * the attribute and waiver lists, waiver dates, the lease text or its absence, and a call to the
 * owner after confirming. Every test calls openEval first and clickTab next, then reads views
 * under eval.rootView or home.
 */
package com.bridabex.whiteglove.store;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.bridabex.whiteglove.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The store tabs of the Eval screen on the stand-in's store 1001: ordering details, attributes, waivers, the profile's lease, calls. */
@RunWith(RobolectricTestRunner.class)
public class StoreTabsTest extends StoreTestBase {

    @Test
    public void orderingDetailsOpenTheStoreTab() throws Exception {
        openEval("1001");
        clickTab(R.id.btnTabStore);
        // The store tab's ordering name is built from the store number.
        assertEquals("Restaurant #1001", ((TextView) eval.rootView.findViewById(R.id.txtOrderingName)).getText().toString());
    }

    @Test
    public void attributesAndWaiversAreListed() throws Exception {
        openEval("1001");
        clickTab(R.id.btnTabAttributes);
        // Only a non-empty attribute list is required, not a particular count.
        assertTrue(((ListView) home.findViewById(R.id.view_attributes_list)).getAdapter().getCount() > 0);

        clickTab(R.id.btnTabWaivers);
        ListView waivers = home.findViewById(R.id.view_waivers_list);
        assertEquals(1, waivers.getAdapter().getCount());
        assertEquals("Sign placement", text(row(waivers, 0), R.id.txtDescription));
    }

    @Test
    public void aWaiverDateWithoutATimeShowsBlank() throws Exception {
        // The expiry date of store 1's first waiver is changed to a date with no time part before
        // the screen loads it.
        server.data.getJSONObject("storeWaivers").getJSONArray("1").getJSONObject(0).put("expiredDate", "2030-01-01");
        openEval("1001");
        clickTab(R.id.btnTabWaivers);
        ListView waivers = home.findViewById(R.id.view_waivers_list);
        // The effective date is left as it was and is still formatted, while the expiry shows only
        // its label.
        assertEquals("Eff: 01-Jan-2024", text(row(waivers, 0), R.id.txtEffectiveDate));
        assertEquals("Exp: ", text(row(waivers, 0), R.id.txtExpiredDate));
    }

    @Test
    public void profileTabShowsTheLeaseOrSaysThereIsNone() throws Exception {
        openEval("1001");
        clickTab(R.id.btnTabProfile);
        // The lease text arrives from a background load, so the test waits until the field is no
        // longer empty.
        waitFor(() -> !text(eval.rootView, R.id.txtProfileLeaseDetails).isEmpty());
        assertEquals("Monthly rent: 5100.0, expires: 2031-03-31, renewal due: 2030-09-30",
                text(eval.rootView, R.id.txtProfileLeaseDetails));

        // Store 1002 has no lease in the data, so the same field gets the no-lease text.
        openEval("1002");
        clickTab(R.id.btnTabProfile);
        waitFor(() -> !text(eval.rootView, R.id.txtProfileLeaseDetails).isEmpty());
        assertEquals("No lease information", text(eval.rootView, R.id.txtProfileLeaseDetails));
    }

    @Test
    public void ownerIsCalledAfterConfirmingAndAMissingNumberIsSaid() throws Exception {
        openEval("1001");
        clickTab(R.id.btnTabProfile);
        eval.rootView.findViewById(R.id.btnCallOwner).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation names the owner's number before any call is placed.
        assertEquals("Place call to 312-555-0100?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the confirmed click start the call activity.
        ShadowLooper.idleMainLooper();
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number is passed unchanged in the tel URI.
        assertEquals("tel:312-555-0100", call.getData().toString());

        // A number this short set on eval.store is treated as unavailable, so a toast appears
        // instead of a call.
        eval.store.managerPhoneNumber = "555-0101";
        eval.rootView.findViewById(R.id.btnCallManager).performClick();
        assertEquals("Phone Number unavailable.", ShadowToast.getTextOfLatestToast());
    }
}
