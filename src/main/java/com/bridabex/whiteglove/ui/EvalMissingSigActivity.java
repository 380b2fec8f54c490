/*
 * Screen that collects a written explanation for an evaluation without a signature. The restaurant
 * number comes from preferences, and the result always goes back through finishWithExplanation.
 */
package com.bridabex.whiteglove.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;

import app.common.ui.util.ActivityHelper;

/**
 * Asks why the evaluation of the activity's restaurant has no signature before the activity ends.
 * Returns "missingEvalSig" (the explanation) and hands back the "criteriaJson" it was given; with
 * no restaurant waiting for a signature it returns at once with an empty explanation.
 */
public class EvalMissingSigActivity extends BaseActivity {
    EditText missingSigText;

    /**
     * Always returns RESULT_OK. criteriaJson is copied unchanged from the launching intent, so it
     * is null if the caller gave none.
     */
    void finishWithExplanation(String explanation) {
        Intent data = new Intent();
        data.putExtra("criteriaJson", getIntent().getStringExtra("criteriaJson"));
        data.putExtra("missingEvalSig", explanation);
        setResult(RESULT_OK, data);
        finish();
    }

    public void btnDone_onClick(View v) {
        String explanation = ActivityHelper.getText(missingSigText);
        // With an empty explanation the field shows an error and the screen stays open.
        if (explanation.equals("")) {
            missingSigText.setError("Please enter an explanation");
            return;
        }
        finishWithExplanation(explanation);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An empty stored number means no restaurant is waiting for a signature.
        String storeNumber = WhiteGlovePreferences.getInstance(getApplicationContext()).getEvalSigMissing();
        if (storeNumber.equals("")) {
            // Finishes before any layout is set, and the return skips the rest of onCreate.
            // missingSigText is therefore never assigned on this path.
            finishWithExplanation("");
            return;
        }

        setContentView(R.layout.eval_missing_sig);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle("Missing Signature");

        ((TextView) findViewById(R.id.missingSigStoreText)).setText("The evaluation of Restaurant #" + storeNumber
                + " has no signature. Please explain why:");
        // Kept in a field because btnDone_onClick reads the text from it later.
        missingSigText = (EditText) findViewById(R.id.missingSigText);
    }
}
