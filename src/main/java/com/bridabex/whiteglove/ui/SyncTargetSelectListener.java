/*
 * Handles a pick from the calendar list: the clicked index selects a CalendarModel from targets,
 * which is saved as the sync destination in preferences and shown in the activity's label.
 */
package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;

import com.bridabex.whiteglove.bl.calendar.CalendarModel;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;

import java.util.List;

class SyncTargetSelectListener implements DialogInterface.OnClickListener {
    final SettingsActivity activity;
    final List targets;

    SyncTargetSelectListener(SettingsActivity activity, List targets) {
        this.activity = activity;
        this.targets = targets;
    }

    public void onClick(DialogInterface dialog, int id) {
        // id is used directly as the index, so targets must be in the same order as the dialog's
        // items.
        CalendarModel selectedCal = (CalendarModel) targets.get(id);
        WhiteGlovePreferences settings = WhiteGlovePreferences.getInstance(activity.getApplicationContext());
        settings.setCalendarSyncTo(selectedCal);
        // Example: account "work" and calendar "Team" give "Sync to: work (Team)".
        activity.calendarLabel.setText(String.format("Sync to: %s (%s)", selectedCal.getAccountName(), selectedCal.getDisplayName()));
    }
}
