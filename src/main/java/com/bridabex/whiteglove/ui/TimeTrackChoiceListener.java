/*
 * Handles the choice of a time-tracking activity from a dialog. The stored activity id, activity,
 * store number, notes and start mileage are first copied onto MainActivity fields, before being
 * overwritten, so those fields keep the previous values. Then the chosen name and its looked-up id
 * are saved, and the next screen is started from the fragment.
 */
package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.bridabex.whiteglove.logic.Activity2;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;

class TimeTrackChoiceListener implements DialogInterface.OnClickListener {
    final TimeSheetsFragment fragment;
    final String[] choices;

    TimeTrackChoiceListener(TimeSheetsFragment fragment, String[] choices) {
        this.fragment = fragment;
        this.choices = choices;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((MainActivity)fragment.getActivity()).lastPosition = WhiteGlovePreferences.getInstance(fragment.getActivity()).getTimeTrackActivityId();
        ((MainActivity)fragment.getActivity()).dateText = WhiteGlovePreferences.getInstance(fragment.getActivity()).getTimeTrackActivity();
        ((MainActivity)fragment.getActivity()).timeText = WhiteGlovePreferences.getInstance(fragment.getActivity()).getTimeTrackStoreNumber();
        ((MainActivity)fragment.getActivity()).lastEvent = WhiteGlovePreferences.getInstance(fragment.getActivity()).getTimeTrackNotes();
        ((MainActivity)fragment.getActivity()).ratio = WhiteGlovePreferences.getInstance(fragment.getActivity()).getTimeTrackStartMileage();

        // which indexes choices directly, so choices must be in the same order as the dialog's
        // items.
        WhiteGlovePreferences.getInstance(fragment.getActivity()).setTimeTrackActivity(choices[which]);
        Activity2 dh = new Activity2();
        WhiteGlovePreferences.getInstance(fragment.getActivity()).setTimeTrackActivityId(dh.getIdByName(fragment.hoursChronometer.getContext(), choices[which]));
        // A store-required value of 1 goes to store selection with request code 1; any other value
        // goes to notes entry with request code 0, so the fragment's result handling can tell the
        // two apart by code.
        if (dh.getStoreRequiredByName(fragment.hoursChronometer.getContext(), choices[which]) == 1) {
            Intent intent = new Intent(fragment.startDayButton.getContext(), EvalStoreSelectionActivity.class);
            fragment.startActivityForResult(intent, 1);
            dialog.dismiss();
        } else {
            Intent intent = new Intent(fragment.startDayButton.getContext(), TimeTrackNotesActivity.class);
            fragment.startActivityForResult(intent, 0);
            dialog.dismiss();
        }
    }
}
