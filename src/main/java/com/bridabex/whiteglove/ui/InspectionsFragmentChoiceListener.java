/*
 * Handles a pick from the training dialog in InspectionsFragment. The chosen item becomes the text
 * of nowTrainingButton, and the attendees layout is shown or hidden to match.
 */
package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;

class InspectionsFragmentChoiceListener implements DialogInterface.OnClickListener {
    final InspectionsFragment fragment;
    final ArrayAdapter adapter;

    InspectionsFragmentChoiceListener(final InspectionsFragment fragment, final ArrayAdapter adapter) {
        this.fragment = fragment;
        this.adapter = adapter;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // The adapter item is used here as a CharSequence and below as a String, so adapter items
        // must be Strings.
        this.fragment.nowTrainingButton.setText((CharSequence) this.adapter.getItem(which));
        // "N/A" is matched ignoring case, clears the attendee text and hides the layout; any other
        // training shows it.
        if (((String) this.adapter.getItem(which)).equalsIgnoreCase("N/A")) {
            this.fragment.nowAttendeesEditText.setText("");
            this.fragment.nowAttendeesLayout.setVisibility(View.GONE);
        } else {
            this.fragment.nowAttendeesLayout.setVisibility(View.VISIBLE);
        }
    }
}
