package com.bridabex.whiteglove.ui.adapters;

import android.view.View;

import com.bridabex.whiteglove.logic.Activity2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Builds the same blank 08:00 entry as when adding one and hands it to the host as a new time off
 * entry, without saving the list.
 */
class AddTimeOffClickListener implements View.OnClickListener {
	final TimeEntryAdapter dialog;

	AddTimeOffClickListener(TimeEntryAdapter dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(dialog.year, dialog.month - 1, dialog.day, 8, 0, 0);
		String fd = f.format(c.getTime());
		String td = f.format(c.getTime());
		Activity2 entry = new Activity2(-1, "", "", "", 0L, 0L, 0L, 0L, fd, td, "", false, 0, Double.NaN, Double.NaN);
		dialog.host.addTimeOff(entry);
	}
}
