/*
 * Country spinner listener that swaps the state spinner's adapter to match the chosen country and
 * restores a saved state selection when it belongs to that country.
 */
package com.bridabex.whiteglove.ui;

import android.view.View;
import android.widget.AdapterView;

class InspectionsSpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    final InspectionsFragment fragment;

    InspectionsSpinnerSelectionListener(InspectionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // With no adapter on the state spinner yet, a country selection changes nothing.
        if (this.fragment.stateSpinner.getAdapter() == null) {
            return;
        }
        // The country text is compared case-insensitively, and a country other than these two
        // leaves the state spinner unchanged.
        if (this.fragment.countrySpinner.getSelectedItem().toString().equalsIgnoreCase("usa")) {
            this.fragment.stateSpinner.setAdapter(this.fragment.stateAdapterUs);
            // The saved index is reapplied only when the saved country index is 1 here (0 for
            // Canada) and the index fits the list. For example, savedStateIndex 5 against a list
            // of 3 entries is skipped.
            if (this.fragment.savedCountryIndex == 1 && this.fragment.savedStateIndex >= 0 && this.fragment.savedStateIndex < this.fragment.stateAdapterUs.getCount()) {
                this.fragment.stateSpinner.setSelection(this.fragment.savedStateIndex);
            }
        } else if (this.fragment.countrySpinner.getSelectedItem().toString().equalsIgnoreCase("canada")) {
            this.fragment.stateSpinner.setAdapter(this.fragment.stateAdapterCanada);
            if (this.fragment.savedCountryIndex == 0 && this.fragment.savedStateIndex >= 0 && this.fragment.savedStateIndex < this.fragment.stateAdapterCanada.getCount()) {
                this.fragment.stateSpinner.setSelection(this.fragment.savedStateIndex);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
