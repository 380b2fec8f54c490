package com.bridabex.whiteglove.ui.adapters;

import android.view.View;

import com.bridabex.whiteglove.WhiteGloveApp;
import com.bridabex.whiteglove.logic.Activity2;

/**
 * Opens the edit and delete dialog for the entry held in the clicked view's tag and stores the
 * adapter's entries in the application object.
 */
class ManualEntryClickListener implements View.OnClickListener {
	final TimeEntryAdapter dialog;

	ManualEntryClickListener(TimeEntryAdapter dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		Activity2 entry = (Activity2) v.getTag();
		dialog.host.showManualEntryDialog(entry);
		((WhiteGloveApp) dialog.context.getApplicationContext()).setStores(dialog.entries);
	}
}
