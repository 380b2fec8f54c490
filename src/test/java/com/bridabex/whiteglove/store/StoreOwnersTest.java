/*
 * Opens ReassignStoreOwnerActivity from store 1001's profile edit form through the owner, manager
 * or district manager button. It then either searches and picks someone, or fills the add form.
 * Each test checks both the result the screen ends with and the store record on the test server.
 * open stores the built activity in screen, which searchAndPick and returned use, so open runs
 * first in every test but the last; that test builds the screen itself with no current store.
 * returned reads the store the app holds as its secondary account once the screen has finished.
 */
package com.bridabex.whiteglove.store;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.logic.Store2;
import com.bridabex.whiteglove.ui.ReassignStoreOwnerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The owner, manager and district manager screen of store 1001: search, pick and confirm, or add one;
 * every path hands back the store as the server now has it.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreOwnersTest extends StoreTestBase {
    /**
     * Null until open, or the last test, builds it.
     */
    ReassignStoreOwnerActivity screen;

    /** The profile's edit form, and its button for that person (btnReassignOwner, btnAddManager, btnAssignDm). */
    void open(int button) throws Exception {
        openEval("1001");
        clickTab(R.id.btnEditProfile);
        eval.rootView.findViewById(button).performClick();
        // The intent the button started carries the screen's type extra, so building from it opens
        // the screen in the matching mode.
        Intent started = shadowOf(home).getNextStartedActivity();
        screen = Robolectric.buildActivity(ReassignStoreOwnerActivity.class, started).setup().get();
        // Runs the work the new screen posted before its views are read.
        ShadowLooper.idleMainLooper();
    }

    /** Searches, taps the first result's arrow and confirms. */
    void searchAndPick(String text) throws Exception {
        type(screen, R.id.editTextOwnerEmailSearch, text);
        screen.btnGo_onClick(null);
        // The search runs as a background task; its results are read only after it ends.
        waitForTasks();
        ListView results = screen.findViewById(R.id.view_list_owners);
        // Exactly one match is expected, so search text that matches several people fails here.
        assertEquals(1, results.getAdapter().getCount());
        row(results, 0).findViewById(R.id.btnArrow_owner).performClick();
        // The arrow shows a confirmation dialog. Its positive button starts the assignment, and
        // the idle and the wait let the assignment and the refetch complete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        waitForTasks();
    }

    /** The screen ended with RESULT_OK and left the refetched store as the current one. */
    Store2 returned() {
        assertTrue(screen.isFinishing());
        // RESULT_OK is what the caller reads as a completed change.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return app.getSecondaryAccount();
    }

    @Test
    public void ownerIsFoundAndReassigned() throws Exception {
        open(R.id.btnReassignOwner);
        // With an empty search field no search runs; only the toast appears.
        screen.btnGo_onClick(null);
        assertEquals("Please enter search criteria", ShadowToast.getTextOfLatestToast());

        searchAndPick("franch");
        assertEquals("Frank", returned().ownerFirstName);
        // The server's store record now holds the picked owner's id.
        assertEquals(7, seedStore("1001").getInt("ownerId"));
        // Back on the Eval screen (its onResume), the profile names the new owner.
        eval.showCurrentStore(null);
        assertTrue(text(eval.rootView, R.id.txtProfileOwner).startsWith("Frank"));
    }

    @Test
    public void districtManagerIsFoundAndAssigned() throws Exception {
        open(R.id.btnAssignDm);
        searchAndPick("dana");
        Store2 store = returned();
        // Both the district manager's id and phone come from the refetched store, not from the
        // search row.
        assertEquals(3, store.districtManagerId);
        assertEquals("312-555-0130", store.districtManagerPhoneNumber);
    }

    @Test
    public void managerIsAddedOnceThePhoneIsValid() throws Exception {
        open(R.id.btnAddManager);
        // For the manager button the add form is shown at once, without using the add menu.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutAdd).getVisibility());
        type(screen, R.id.editTextStoreOwnerFirst, "Mia");
        type(screen, R.id.editTextStoreOwnerLast, "Morgan");
        type(screen, R.id.editTextStoreOwnerPhone, "155-555-0123");
        // The first phone number is refused: the screen stays open and the phone field carries the
        // error.
        screen.btnAddAssignOwner_onClick(null);
        waitForTasks();
        assertFalse(screen.isFinishing());
        assertTrue(((EditText) screen.findViewById(R.id.editTextStoreOwnerPhone)).getError().toString().startsWith("Please enter a valid phone number"));

        type(screen, R.id.editTextStoreOwnerPhone, "312-555-0123");
        screen.btnAddAssignOwner_onClick(null);
        waitForTasks();
        Store2 store = returned();
        assertEquals("Mia", store.managerFirstName);
        // A positive managerId shows the server created the manager and the refetch picked it up.
        assertTrue(store.managerId > 0);
    }

    @Test
    public void ownerNeedsAnEmailAndTheServersRefusalIsShown() throws Exception {
        open(R.id.btnReassignOwner);
        // For an owner the add form stays hidden until the add menu item is chosen.
        shadowOf(screen).clickMenuItem(R.id.action_add);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutAdd).getVisibility());
        type(screen, R.id.editTextStoreOwnerFirst, "Fran");
        type(screen, R.id.editTextStoreOwnerLast, "Other");
        screen.btnAddAssignOwner_onClick(null);
        // The email check happens before any request, so the error is there without waiting for
        // tasks.
        assertEquals("Email is required", ((EditText) screen.findViewById(R.id.editTextStoreOwnerEmail)).getError().toString());

        type(screen, R.id.editTextStoreOwnerEmail, "frank.franchise@example.com");
        // The server refuses this owner, and the next lines check that nothing changed.
        screen.btnAddAssignOwner_onClick(null);
        waitForTasks();
        // An error dialog; no owner added, the store keeps none and the screen stays.
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error", shadowOf(error).getTitle().toString());
        assertFalse(screen.isFinishing());
        assertEquals(1, server.data.getJSONArray("storeOwners").length());
        // An ownerId of -1 means the store still has no owner.
        assertEquals(-1, seedStore("1001").getInt("ownerId"));
    }

    @Test
    public void districtManagerIsAdded() throws Exception {
        open(R.id.btnAssignDm);
        shadowOf(screen).clickMenuItem(R.id.action_add);
        type(screen, R.id.editTextStoreOwnerFirst, "Dev");
        type(screen, R.id.editTextStoreOwnerLast, "Newman");
        type(screen, R.id.editTextStoreOwnerEmail, "dev.newman@example.com");
        type(screen, R.id.editTextStoreOwnerPhone, "312-555-0144");
        screen.btnAddAssignOwner_onClick(null);
        waitForTasks();
        assertEquals("dev.newman@example.com", returned().districtManagerEmail);
        // Index 1 is the new entry, after the one district manager already in the data.
        JSONObject added = server.data.getJSONArray("districtManagers").getJSONObject(1);
        assertEquals(added.getInt("dmId"), seedStore("1001").getInt("districtManagerId"));
    }

    @Test
    public void noCurrentStoreEndsTheScreen() throws Exception {
        // Clearing the secondary account leaves no current store for the screen to edit.
        app.setSecondaryAccount(null);
        screen = Robolectric.buildActivity(ReassignStoreOwnerActivity.class,
                new Intent(app, ReassignStoreOwnerActivity.class).putExtra("type", "owner")).setup().get();
        assertEquals("Restaurant not assigned", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }
}
