/*
 * Connects a row tap in the store list to EvalStoreSelectionActivity.selectStore, which returns
 * that restaurant's number and finishes the screen. The row position is looked up in the
 * activity's entries list, which must still match the rows on screen.
 */
package com.bridabex.whiteglove.ui;

import android.view.View;
import android.widget.AdapterView;

import com.bridabex.whiteglove.logic.InspectionCalendar;

/**
 * Hands the tapped restaurant row back to the store selection screen.
 */
class EvalStoreSelectionItemClickListener implements AdapterView.OnItemClickListener {
    final EvalStoreSelectionActivity activity;

    EvalStoreSelectionItemClickListener(EvalStoreSelectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position comes from the adapter that showRestaurants built from this same entries
        // list. Replacing entries without rebuilding the adapter would hand back the wrong
        // restaurant.
        InspectionCalendar entry = activity.entries.get(position);
        activity.selectStore(entry.store.storeId, entry.store.storeNumber);
    }
}
