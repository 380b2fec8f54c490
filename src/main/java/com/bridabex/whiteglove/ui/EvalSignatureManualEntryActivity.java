/*
 * Collects a signer who is typed in by hand and returns it to the caller as an activity result.
 * The title comes from a picker dialog: its choice listener gets this activity and TITLES, and
 * choosing the last entry shows a free-text field. Done checks the title first, then both names,
 * and stops at the first gap with a toast. Cancel ends with RESULT_CANCELED and no data.
 */
package com.bridabex.whiteglove.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.bridabex.whiteglove.R;

import java.util.ArrayList;
import java.util.Arrays;

import app.common.ui.util.ActivityHelper;

/**
 * A signer who is not on the restaurant's profile, typed in (the signer list's "Manual entry"):
 * a title from the list, or "Other" and a title of one's own, and the first and last name. Done
 * returns them as "title", "firstName" and "lastName".
 */
public class EvalSignatureManualEntryActivity extends BaseActivity {

    /** The titles offered; the one at index 4 lets the title be typed in. */
    static final ArrayList<String> TITLES = new ArrayList<>(Arrays.asList(
            "Owner", "Manager", "Assistant Manager", "Shift Leader", "Other"));

    /**
     * Becomes true in onDestroy. Code that still holds the activity after it has closed can read
     * it.
     */
    public Boolean destroyed = false;
    Button titleButton;
    TextView titleLabel;
    EditText titleInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eval_signature_manual_entry);
        setTitle("Signer");

        titleButton = (Button) findViewById(R.id.btnTitle);
        titleLabel = (TextView) findViewById(R.id.signTitleLabel);
        titleInput = (EditText) findViewById(R.id.signTitle);
    }

    public void btnTitle_onClick(View v) {
        // The dialog rows come from TITLES itself, so the index the choice listener receives is
        // the same as the index in TITLES.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_item, TITLES);
        new AlertDialog.Builder(this)
                .setTitle("Select Title")
                .setAdapter(adapter, new EvalSignatureChoiceListener(this, TITLES))
                .show();
    }

    public void btnDone_onClick(View v) {
        String firstName = ActivityHelper.getText((EditText) findViewById(R.id.signFirstName)).trim();
        String lastName = ActivityHelper.getText((EditText) findViewById(R.id.signLastName)).trim();
        // A visible free-text field always wins, even when it is blank. Otherwise the button's
        // text counts only if it is one of TITLES, so any other label on the button gives an empty
        // title. For example, with the field hidden and the button reading "Manager", the title is
        // "Manager".
        String title = titleInput.getVisibility() == View.VISIBLE
                ? ActivityHelper.getText(titleInput).trim()
                : (TITLES.contains(titleButton.getText().toString()) ? titleButton.getText().toString() : "");

        // The title is checked before the names, so a form missing both shows only the title
        // message.
        if (title.equals("")) {
            Toast.makeText(this, "Please select or enter the signer's title", Toast.LENGTH_LONG).show();
            return;
        }
        if (firstName.equals("") || lastName.equals("")) {
            Toast.makeText(this, "Please enter the signer's first and last name", Toast.LENGTH_LONG).show();
            return;
        }

        // These extra keys are the ones InspectionsFragment.onActivityResult reads for
        // REQUEST_MANUAL_SIGNER. Renaming one here breaks that reader.
        Intent data = new Intent();
        data.putExtra("title", title);
        data.putExtra("firstName", firstName);
        data.putExtra("lastName", lastName);
        setResult(RESULT_OK, data);
        finish();
    }

    public void btnCancel_onClick(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }
}
