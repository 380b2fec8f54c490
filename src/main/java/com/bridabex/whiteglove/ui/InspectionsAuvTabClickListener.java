/*
 * Wires the AUV tab. With a restaurant shown, the fragment switches to the AUV page and starts
 * AuvDataTask; otherwise nothing happens.
 */
package com.bridabex.whiteglove.ui;

import android.view.View;

/**
 * Sends a click to the fragment's showAuvTab, with the clicked view.
 */
class InspectionsAuvTabClickListener implements View.OnClickListener {
	final InspectionsFragment fragment;

	InspectionsAuvTabClickListener(InspectionsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		fragment.showAuvTab(view);
	}
}
