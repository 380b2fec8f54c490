/*
 * Handles a tap on a consultant row. The row's tag holds the FieldConsultant, which is stored as
 * the app's current session before WhosWorkingDetailActivity starts. A row with id -1, or one with
 * the marker start time, opens nothing.
 */
package com.bridabex.whiteglove.ui.adapters;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.bridabex.whiteglove.WhiteGloveApp;
import com.bridabex.whiteglove.logic.FieldConsultant;
import com.bridabex.whiteglove.ui.WhosWorkingDetailActivity;

// loads WhosWorkingDetailActivity for individual BC 

class WhosWorkingDetailClickListener implements View.OnClickListener {

	WhosWorkingDetailClickListener(ScheduleAdapter adapter) {

	}

	@Override
	public void onClick(View vw) {
		// establish the current BC
		FieldConsultant c = (FieldConsultant) vw.getTag();

		// Rows with fcId -1 ignore taps.
		if (c.fcId == -1) {
			return;
		}

		// A consultant whose startTime equals this exact string gets a toast instead of the detail
		// screen.
		if (c.startTime.equals("1980-10-03T10:00:00+2000")) {
			Toast.makeText(vw.getContext(), "No details for this BC.", Toast.LENGTH_SHORT).show();
			return;
		}

		((WhiteGloveApp) vw.getContext().getApplicationContext()).setCurrentSession(c);

		// establishes context to allow the Who's Working Details page to call up stored data
		Intent i = new Intent(vw.getContext(), WhosWorkingDetailActivity.class);
		// The detail screen reads the current session set just above, so that call must come
		// first.
		vw.getContext().startActivity(i);
	}
}
