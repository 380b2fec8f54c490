/*
 * Saves the store picked from a dialog list as the selected store in the activity's preferences,
 * shows it in the selected-store text and reloads the activity.
 */
package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;

class EvalStoreSelectionPickListener implements DialogInterface.OnClickListener {
    final EvalStoreSelectionActivity activity;
    final ArrayAdapter adapter;

    EvalStoreSelectionPickListener(final EvalStoreSelectionActivity activity, final ArrayAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        this.activity.preferences.setSelectedStore((String) this.adapter.getItem(which));
        this.activity.selectedStoreText.setText((CharSequence) this.adapter.getItem(which));
        // reload runs last, after the preference has been written and the text set.
        this.activity.reload();
    }
}
