/*
 * Click handler that builds a blank entry for the adapter's selected day at 08:00, with equal
 * start and end times. It hands the entry to the adapter's host as a new manual entry and then
 * stores the adapter's entries in the application object.
 */
package com.bridabex.whiteglove.ui.adapters;

import android.view.View;

import com.bridabex.whiteglove.WhiteGloveApp;
import com.bridabex.whiteglove.logic.Activity2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

class AddEvaluationListener implements View.OnClickListener {
	final TimeEntryAdapter dialog;

	AddEvaluationListener(TimeEntryAdapter dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		Calendar c = Calendar.getInstance();
		c.clear();
		// Calendar months are zero-based, so a month of 3 becomes index 2 (March). clear()
		// beforehand leaves the milliseconds at zero.
		c.set(dialog.year, dialog.month - 1, dialog.day, 8, 0, 0);
		String fd = f.format(c.getTime());
		String td = f.format(c.getTime());
		Activity2 entry = new Activity2(-1, "", "", "", 0L, 0L, 0L, 0L, fd, td, "", false, 0, Double.NaN, Double.NaN);
		dialog.host.addManualEntry(entry);
		((WhiteGloveApp) dialog.context.getApplicationContext()).setStores(dialog.entries);
	}
}
