package com.bridabex.whiteglove.ui.adapters;

import android.view.View;

import com.bridabex.whiteglove.WhiteGloveApp;
import com.bridabex.whiteglove.logic.Activity2;

/**
 * Deletes the entry held in the clicked view's tag and stores the adapter's entries in the
 * application object.
 */
class EvaluationDeleteListener implements View.OnClickListener {
	final TimeEntryAdapter dialog;

	EvaluationDeleteListener(TimeEntryAdapter dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		Activity2 entry = (Activity2) v.getTag();
		// The host deletes the entry before the list is pushed to the application.
		dialog.host.showManualEntryDialog(entry);
		((WhiteGloveApp) dialog.context.getApplicationContext()).setStores(dialog.entries);
	}
}
