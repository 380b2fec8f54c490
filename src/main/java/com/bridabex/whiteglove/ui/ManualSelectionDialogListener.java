/*
 * Applies an activity picked from a list: it shows the name on the button, looks up the activity's
 * id, and shows or hides the store field and label depending on whether that activity needs a
 * store.
 */
package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;
import android.view.View;

import com.bridabex.whiteglove.logic.Activity2;

class ManualSelectionDialogListener implements DialogInterface.OnClickListener {
    final TimeSheetManualChangeActivity activity;
    final String[] activityNames;

    ManualSelectionDialogListener(TimeSheetManualChangeActivity manualChange, String[] strArr) {
        this.activity = manualChange;
        this.activityNames = strArr;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Activity2 newActivity = new Activity2();
        // The index i points into activityNames, so the dialog's items must be in the same order
        // as this array.
        this.activity.activityButton.setText(this.activityNames[i]);
        TimeSheetManualChangeActivity trackActivity = this.activity;
        // This is set before the two lookups below, because both read activityName back from the
        // activity.
        trackActivity.activityName = this.activityNames[i];
        trackActivity.activityId = newActivity.getIdByName(trackActivity.activityButton.getContext(), this.activity.activityName);
        // Only a result of exactly 1 shows the store field and label. Any other value hides both.
        if (newActivity.getStoreRequiredByName(this.activity.activityButton.getContext(), this.activity.activityName) != 1) {
            this.activity.storeField.setVisibility(View.GONE);
            this.activity.storeLabel.setVisibility(View.GONE);
            return;
        }
        this.activity.storeField.setVisibility(View.VISIBLE);
        this.activity.storeLabel.setVisibility(View.VISIBLE);
    }
}
