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
        this.fragment.nowTrainingButton.setText((CharSequence) this.adapter.getItem(which));
        // "N/A" is matched ignoring case and also clears the attendee text; both branches hide the
        // layout.
        if (((String) this.adapter.getItem(which)).equalsIgnoreCase("N/A")) {
            this.fragment.nowAttendeesEditText.setText("");
            this.fragment.nowAttendeesLayout.setVisibility(View.GONE);
        } else {
            this.fragment.nowAttendeesLayout.setVisibility(View.GONE);
        }
    }
}
