/*
 * Click handler that asks the adapter's host to reload, passing whether the given check box is
 * checked at click time.
 */
package com.bridabex.whiteglove.ui.adapters;

import android.view.View;
import android.widget.CheckBox;

class CheckBoxClickListener implements View.OnClickListener {
	final TimeEntryAdapter dialog;
	final CheckBox cb;

	CheckBoxClickListener(TimeEntryAdapter dialog, CheckBox cb) {
		this.dialog = dialog;
		this.cb = cb;
	}

	@Override
	public void onClick(View v) {
		dialog.host.reloadAfterChange(cb.isChecked());
	}
}
