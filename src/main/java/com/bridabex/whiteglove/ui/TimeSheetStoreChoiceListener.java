/*
 * Handles a pick from the activity list dialog on the manual time-off screen. The chosen name is
 * shown on btnActivity and kept as activityName. It is then matched against the app's nearby
 * stores to set activityId.
 */
package com.bridabex.whiteglove.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.bridabex.whiteglove.WhiteGloveApp;
import com.bridabex.whiteglove.logic.Activity2;

import java.util.List;

class TimeSheetStoreChoiceListener implements DialogInterface.OnClickListener {
    final TimeSheetManualTimeOffActivity activity;
    final String[] choices;

    TimeSheetStoreChoiceListener(final TimeSheetManualTimeOffActivity timeSheetActivity, final String[] choiceList) {
        this.activity = timeSheetActivity;
        this.choices = choiceList;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        Boolean.valueOf(false);
        this.activity.btnActivity.setText(this.choices[which]);
        this.activity.activityName = this.choices[which];
        final Context context = this.activity.btnActivity.getContext();
        final String storeName = this.activity.activityName;
        final WhiteGloveApp whiteGloveApp = (WhiteGloveApp) context.getApplicationContext();
        final List<Activity2> stores = whiteGloveApp.getNearbyStores();
        // -1 remains the id when the nearby list is null or empty, or when no name matches.
        int storeId = -1;
        if (stores != null && stores.size() != 0) {
            for (final Activity2 store : stores) {
                // Names match ignoring case and the first match wins, so with stores named "Main"
                // then "main" the first one's id is used.
                if (store.name.equalsIgnoreCase(storeName)) {
                    storeId = store.id;
                    break;
                }
            }
        }
        this.activity.activityId = storeId;
    }
}
