/*
 * Exercises signing on the Eval screen and the read-only signature viewer. Under the COPPER plan
 * the sign button starts StoreHistoryFCSigActivity with a download URL. Otherwise it switches the
 * screen to a form whose signer, sign type and training are chosen from list dialogs through pick.
 * Saving puts an encrypted signature file and the signer's details into PhotoUploadStore, and the
 * history list then shows the evaluation complete. A signer typed by hand goes through
 * EvalSignatureManualEntryActivity and comes back as an activity result that the test delivers
 * itself.
 */
package com.bridabex.whiteglove.eval;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.database.PhotoUploadStore;
import com.bridabex.whiteglove.logic.SessionManager;
import com.bridabex.whiteglove.logic.StoreInspection;
import com.bridabex.whiteglove.logic.UploadScheduler;
import com.bridabex.whiteglove.ui.EvalSignatureManualEntryActivity;
import com.bridabex.whiteglove.ui.StoreHistoryFCSigActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Viewing an evaluation's signature, and signing one on the Eval screen. */
@RunWith(RobolectricTestRunner.class)
public class SignatureTest extends EvalTestBase {

    @Test
    public void withoutEditRightsTheSignatureIsViewed() throws Exception {
        // The plan is set before the screen opens, and under COPPER the sign button starts the
        // viewer rather than the form.
        prefs.setSessionPlan("COPPER");
        openEval("1001");
        row(0).findViewById(R.id.btnSign).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(StoreHistoryFCSigActivity.class.getName(), open.getComponent().getClassName());
        // The signature is fetched from the server's download path, with the session token
        // appended as the t parameter.
        assertEquals(server.url() + "/Signature/Download/1000?t=" + prefs.getSessionToken(), open.getStringExtra("sigPath"));

        // The viewer is built from the very intent home started, so its header, date, title and
        // name all come from that intent's extras.
        StoreHistoryFCSigActivity screen = Robolectric.buildActivity(StoreHistoryFCSigActivity.class, open).setup().get();
        assertEquals(" #1001", text(screen.getWindow().getDecorView(), R.id.txtHeader));
        assertEquals(started(5001, "MM/dd/yyyy HH:mm"), text(screen.getWindow().getDecorView(), R.id.txtDate));
        assertEquals("Manager", text(screen.getWindow().getDecorView(), R.id.txtTitle));
        assertEquals("Max Manager", text(screen.getWindow().getDecorView(), R.id.txtName));
    }

    @Test
    public void signatureIsSavedEncryptedAndQueuedThenTheEvaluationShowsSigned() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        openEval("1001");
        row(1).findViewById(R.id.btnSign).performClick();
        assertEquals("Eval", eval.signTypeTextView.getText().toString());

        // Item 1 of the signer list is the fixture's manager, and the button then shows the name
        // followed by the title in brackets.
        pick(R.id.btnSigner, 1);
        assertEquals("Max Manager (Manager)", ((Button) eval.rootView.findViewById(R.id.btnSigner)).getText().toString());
        // Item 1 of the training list is stored as "GF", which is checked on the queued row below.
        pick(R.id.btnNowTraining, 1);
        ((EditText) eval.rootView.findViewById(R.id.txtNowAttendees)).setText("5");
        // The save is pressed only once the signature container has been laid out with a non-zero
        // width.
        waitFor(() -> eval.rootView.findViewById(R.id.signatureContainer).getWidth() > 0);
        eval.rootView.findViewById(R.id.btnSaveSignature).performClick();
        assertEquals("Signature saved. It will be uploaded as soon as possible.", ShadowToast.getTextOfLatestToast());
        waitForTasks();

        PhotoUploadStore uploads = new PhotoUploadStore(app);
        uploads.open();
        // The queued upload is looked up for store 1001 and evaluation 5002, and the newest match
        // is returned.
        UploadScheduler queued = uploads.findLatest(1, "1001", 5002, 1);
        assertEquals("Max", queued.sigFirstName);
        assertEquals("Manager", queued.sigTitle);
        // The signing start time is the evaluation's startInspection string, carried over
        // unchanged.
        assertEquals(evaluation(5002).getString("startInspection"), queued.sigStartTime);
        assertEquals("GF", queued.sigNowTraining);
        // The attendee text "5" is stored as the number 5.
        assertEquals(5, queued.sigNowAttendees);
        File clear = new File(app.getCacheDir(), "clear.png");
        // decryptFile writes a plain copy into the cache directory, and only its first four bytes
        // are compared with the expected header.
        new SessionManager(app).decryptFile(queued.path, clear.getAbsolutePath());
        byte[] head = new byte[4];
        System.arraycopy(Files.readAllBytes(clear.toPath()), 0, head, 0, 4);
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head);

        // The evaluations come back with this one signed (its signature waits to be uploaded).
        assertEquals(0, eval.viewFlipper.getDisplayedChild());
        assertTrue(((StoreInspection) history().getAdapter().getItem(1)).complete);
    }

    @Test
    public void signerTypedInByHand() throws Exception {
        openEval("1001");
        row(1).findViewById(R.id.btnSign).performClick();
        pick(R.id.btnSigner, 2);
        // Signer item 2 opens manual entry for a result, so the intent is taken from the
        // for-result queue.
        Intent open = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(EvalSignatureManualEntryActivity.class.getName(), open.getComponent().getClassName());

        EvalSignatureManualEntryActivity entry = Robolectric.buildActivity(EvalSignatureManualEntryActivity.class, open).setup().get();
        entry.findViewById(R.id.btnDone).performClick();
        // Done with nothing filled in fails on the title first, before the names are looked at.
        assertEquals("Please select or enter the signer's title", ShadowToast.getTextOfLatestToast());
        entry.findViewById(R.id.btnTitle).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 4, 4);
        assertEquals(View.VISIBLE, entry.findViewById(R.id.signTitle).getVisibility());
        ((EditText) entry.findViewById(R.id.signTitle)).setText("Area Coach");
        ((EditText) entry.findViewById(R.id.signFirstName)).setText("Dana");
        // With a title and only a first name, Done now fails on the names.
        entry.findViewById(R.id.btnDone).performClick();
        assertEquals("Please enter the signer's first and last name", ShadowToast.getTextOfLatestToast());
        ((EditText) entry.findViewById(R.id.signLastName)).setText("Lee");
        entry.findViewById(R.id.btnDone).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(entry).getResultCode());

        // Robolectric does not pass the result back by itself, so it is handed to home with the
        // same intent, and the signer button then shows the typed name and title.
        shadowOf(home).receiveResult(open, Activity.RESULT_OK, shadowOf(entry).getResultIntent());
        assertEquals("Dana Lee (Area Coach)", ((Button) eval.rootView.findViewById(R.id.btnSigner)).getText().toString());
    }

    @Test
    public void signTypeAndTrainingDecideWhatTheFormAsks() throws Exception {
        openEval("1001");
        row(1).findViewById(R.id.btnSign).performClick();
        // Saving with no signer chosen is refused with a toast.
        eval.rootView.findViewById(R.id.btnSaveSignature).performClick();
        assertEquals("Please select a signer", ShadowToast.getTextOfLatestToast());

        // Sign type item 1 changes the form to POS Readiness, which shows the go-live section and
        // hides the training section.
        pick(R.id.txtSignType, 1);
        assertEquals("POS Readiness", eval.signTypeTextView.getText().toString());
        assertEquals(View.VISIBLE, eval.rootView.findViewById(R.id.layoutGoLive).getVisibility());
        assertEquals(View.GONE, eval.rootView.findViewById(R.id.layoutNowTraining).getVisibility());

        pick(R.id.txtSignType, 0);
        pick(R.id.btnSigner, 1);
        // Training item 2 asks for attendees, so their field appears and a save without a count is
        // refused.
        pick(R.id.btnNowTraining, 2);
        assertEquals(View.VISIBLE, eval.nowAttendeesLayout.getVisibility());
        eval.rootView.findViewById(R.id.btnSaveSignature).performClick();
        assertEquals("Please enter the number of attendees", ShadowToast.getTextOfLatestToast());

        ((EditText) eval.rootView.findViewById(R.id.txtNowAttendees)).setText("3");
        // Choosing item 0 again hides the attendee field and empties the "3" typed into it.
        pick(R.id.btnNowTraining, 0);
        assertEquals(View.GONE, eval.nowAttendeesLayout.getVisibility());
        assertEquals("", ((TextView) eval.rootView.findViewById(R.id.txtNowAttendees)).getText().toString());
    }

    /** Taps a view of the signing tab and picks an item of the list it opens. */
    void pick(int id, int item) {
        // Taps the view, then clicks the item in the latest dialog's list, passing the same number
        // as both position and id.
        eval.rootView.findViewById(id).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
    }
}
