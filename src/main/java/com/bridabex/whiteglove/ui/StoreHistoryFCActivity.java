/*
 * Supervisor screen listing one BC's evaluations for one month. onCreate builds bcList from the
 * app's sessions, adding the user as "Myself" when missing, picks the starting BC and the current
 * month, then loads. Each change of BC or month updates selectedId or month first and then starts
 * EvalsLoadTask; showHistory commits that pair as the one shown, and revertSelection restores it
 * when a load is cancelled.
 */
package com.bridabex.whiteglove.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.WhiteGloveApp;
import com.bridabex.whiteglove.bl.tasks.EvalsLoadTask;
import com.bridabex.whiteglove.logic.FieldConsultant;
import com.bridabex.whiteglove.logic.StoreInspection;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;
import com.bridabex.whiteglove.ui.adapters.EvaluationAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * A supervisor's view of one BC's evaluations in a month (EvalsLoadTask): the BCs are the ones the
 * app holds (the who's working list), "Myself" on top; the month moves back and forth. A row opens
 * its report or its signature. Cancelling a load goes back to the BC and month shown before.
 */
public class StoreHistoryFCActivity extends MainActivity {

    public TextView bcTextView;
    /**
     * Filled from the app's sessions; the dialog adapter shows each entry through its toString.
     */
    public List<FieldConsultant> bcList = new ArrayList<>();
    /**
     * The BC the next load fetches; it can run ahead of what is displayed until showHistory
     * commits it.
     */
    public int selectedId;
    TextView monthTextView;
    ListView historyList;
    /**
     * Kept on day 1 of the month in view; only its year and month are read.
     */
    Calendar month;

    // The BC and month of the evaluations shown, to go back to when a load is cancelled.
    int shownId;
    String shownName;
    int shownYear, shownMonth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_history_fc);
        setTitle("BC Evaluations");

        bcTextView = (TextView) findViewById(R.id.btnBC);
        monthTextView = (TextView) findViewById(R.id.txtMonth);
        historyList = (ListView) findViewById(R.id.view_history_list);

        WhiteGloveApp app = (WhiteGloveApp) getApplicationContext();
        int ownId = WhiteGlovePreferences.getInstance(app).getFcId();
        if (app.getSessions() != null)
            for (FieldConsultant fc : app.getSessions())
                if (fc.fcId != -1)
                    bcList.add(fc);
        boolean hasOwn = false;
        // Whether the signed-in user is among the sessions; if not, "Myself" is put first, which
        // also keeps bcList from being empty for bcList.get(0) below.
        for (FieldConsultant fc : bcList)
            hasOwn |= fc.fcId == ownId;
        if (!hasOwn) {
            FieldConsultant myself = new FieldConsultant();
            myself.fcId = ownId;
            myself.fcName = "Myself";
            bcList.add(0, myself);
        }

        // The BC picked on the who's working screen, else the first one.
        FieldConsultant selected = bcList.get(0);
        FieldConsultant current = app.getCurrentSession();
        // Matching is by fcId, so the bcList entry with its name is used rather than the session
        // object; with no match the first entry stays.
        if (current != null)
            for (FieldConsultant fc : bcList)
                if (fc.fcId == current.fcId)
                    selected = fc;
        selectedId = selected.fcId;
        bcTextView.setText(selected.fcName);

        month = Calendar.getInstance();
        // Day 1 so the month stays whole whatever today's day is.
        month.set(Calendar.DAY_OF_MONTH, 1);
        // The starting pair counts as shown, so a cancelled first load reverts to this same BC and
        // month.
        shownId = selectedId;
        shownName = selected.fcName;
        shownYear = month.get(Calendar.YEAR);
        shownMonth = month.get(Calendar.MONTH);
        updateMonthText();

        // First load; btnRefresh_onClick never reads its view argument, so null is passed.
        btnRefresh_onClick(null);
    }

    public void btnBC_onClick(View v) {
        // The adapter wraps bcList itself, so positions in the dialog match positions in bcList.
        ArrayAdapter<FieldConsultant> adapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_item, bcList);
        new AlertDialog.Builder(this)
                .setTitle("Select BC")
                .setAdapter(adapter, new StoreHistorySelectDialogClickListener(this))
                .show();
    }

    public void btnPrevMonth_onClick(View v) {
        // month changes before the load starts and revertSelection puts it back on cancel; add
        // rolls the year, e.g. January 2024 minus one is December 2023.
        month.add(Calendar.MONTH, -1);
        updateMonthText();
        btnRefresh_onClick(v);
    }

    public void btnNextMonth_onClick(View v) {
        // December plus one becomes January of the next year.
        month.add(Calendar.MONTH, 1);
        updateMonthText();
        btnRefresh_onClick(v);
    }

    /** Loads the selected BC's evaluations of the month shown. */
    public void btnRefresh_onClick(View v) {
        // Calendar months are zero-based but the task gets 1 to 12: March is 2 in month and is
        // sent as 3.
        new EvalsLoadTask(this, selectedId, month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1).execute();
    }

    public void showHistory(List<StoreInspection> evaluations) {
        // A null result shows an empty list rather than keeping the old rows.
        List<StoreInspection> rows = evaluations == null ? new ArrayList<StoreInspection>() : evaluations;
        historyList.setAdapter(new EvaluationAdapter(this, R.layout.store_history_item_row, rows));
        // Only a finished load commits the current BC, its label and the month as the shown state.
        shownId = selectedId;
        shownName = bcTextView.getText().toString();
        shownYear = month.get(Calendar.YEAR);
        shownMonth = month.get(Calendar.MONTH);
    }

    /** A load was cancelled: the BC and month of the evaluations shown come back. */
    public void revertSelection() {
        selectedId = shownId;
        bcTextView.setText(shownName);
        // Restores year and month on day 1, keeping month on the first of the month.
        month.set(shownYear, shownMonth, 1);
        updateMonthText();
    }

    void updateMonthText() {
        // Fixed US locale, e.g. "March 2024".
        monthTextView.setText(new SimpleDateFormat("MMMM yyyy", Locale.US).format(month.getTime()));
    }

}
