/*
 * Shows the stored special criteria as a multi-choice list and returns the user's answer as an
 * activity result. onCreate parses the JSON once into criteria, and list position i always stands
 * for criteria entry i. Done and Email both read from that array, so both rely on the two staying
 * in step. Both results use RESULT_OK, and the boolean "email" extra tells the caller which button
 * was pressed.
 */
package com.bridabex.whiteglove.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The special evaluation criteria of the current period (the stored criteria JSON), to tick before
 * the activity ends. Done returns the ticked entries as "criteriaJson"; Email returns email=true and
 * the criteria "key", for the checklist to be e-mailed instead.
 */
public class EvalSpecialCriteriaActivity extends BaseActivity {
    /**
     * Set once in onCreate and never reassigned. It is an empty array when the stored text does
     * not parse.
     */
    JSONArray criteria;
    ListView criteriaList;

    public void btnDone_onClick(View v) {
        JSONArray checked = new JSONArray();
        // The returned array holds only positions that have been touched, and get(i) gives false
        // for any position missing from it. Looping over criteria.length() therefore visits every
        // row, including rows that were never tapped.
        SparseBooleanArray positions = criteriaList.getCheckedItemPositions();
        for (int i = 0; i < criteria.length(); i++) {
            if (positions.get(i)) {
                checked.put(criteria.optJSONObject(i));
            }
        }
        Intent data = new Intent();
        data.putExtra("email", false);
        data.putExtra("criteriaJson", checked.toString());
        setResult(RESULT_OK, data);
        finish();
    }

    public void btnEmail_onClick(View v) {
        Intent data = new Intent();
        data.putExtra("email", true);
        // Only the first entry's "key" is sent. With no criteria at all the key is an empty
        // string.
        data.putExtra("key", criteria.length() == 0 ? "" : criteria.optJSONObject(0).optString("key"));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eval_special_criteria);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle("Evaluation Criteria");

        // Stored text that is not a JSON array leaves an empty list. Done then returns "[]", and
        // Email returns an empty key.
        try {
            criteria = new JSONArray(WhiteGlovePreferences.getInstance(getApplicationContext()).getEvalSpecialCriteriaJson());
        } catch (JSONException e) {
            criteria = new JSONArray();
        }
        String[] names = new String[criteria.length()];
        for (int i = 0; i < criteria.length(); i++) {
            names[i] = criteria.optJSONObject(i).optString("name");
        }
        criteriaList = (ListView) findViewById(R.id.criteriaList);
        // Multiple-choice mode is what makes the ListView track ticks, which
        // getCheckedItemPositions in btnDone_onClick depends on.
        criteriaList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        criteriaList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
    }
}
