/*
 * Handles the submit action of the map search field in InspectionsFragment. It hides the search
 * bar, reads the typed text and resolves it to a store number. It then either opens that store or
 * reports the query as not found.
 */
package com.bridabex.whiteglove.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class InspectionsFragmentEditorActionListener implements TextView.OnEditorActionListener {
    final InspectionsFragment fragment;

    InspectionsFragmentEditorActionListener(final InspectionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        // Search, Done or an Enter key-down submits; for any other action event is read only
        // when it is not null.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_DONE
                || event != null && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            this.fragment.hideMapSearchBar();
            String query = app.common.ui.util.ActivityHelper.getText(this.fragment.showHistoryList);

            // An empty query still hides the bar and consumes the event, but no lookup is made.
            if (query.length() > 0) {
                String store = InspectionsFragment.resolveStoreNumber(this.fragment, query);
                if (store != null) {
                    InspectionsFragment.openStoreByNumber(this.fragment, store);
                } else {
                    InspectionsFragment.showStoreNotFound(this.fragment, query);
                }
            }

            return true;
        }
        // Returning false leaves any other action to the text view's default handling.
        return false;
    }
}
