/*
 * Backs the profile's call-manager button. The fragment passes the manager's phone number to the
 * shown store's callStore.
 */
package com.bridabex.whiteglove.ui;

import android.view.View;

/**
 * Sends a click to the fragment's callManager, with the clicked view.
 */
class InspectionsCallManagerClickListener implements View.OnClickListener {
	final InspectionsFragment fragment;

	InspectionsCallManagerClickListener(InspectionsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		fragment.callManager(view);
	}
}
