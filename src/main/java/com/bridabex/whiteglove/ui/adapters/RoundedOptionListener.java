/*
 * Forwards the rounding checkbox's checked state to the host's screen through reloadAfterChange on
 * every click.
 */
package com.bridabex.whiteglove.ui.adapters;

import android.view.View;
import android.widget.CheckBox;

class RoundedOptionListener implements View.OnClickListener {
	final TimesheetHost adapter;
	final CheckBox checkBox;

	RoundedOptionListener(TimesheetHost host, CheckBox box) {
		adapter = host;
		checkBox = box;
	}

	@Override
	public void onClick(View v) {
		adapter.screen.reloadAfterChange(checkBox.isChecked());
	}
}
