package com.bridabex.whiteglove.ui;

import android.widget.CompoundButton;

class SettingsCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final SettingsActivity activity;

	SettingsCheckedListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
		// Only the second option is saved here, whichever box fired; the other boxes are read only
		// for the dependent rule.
		activity.preferences.setSecondOptionEnabled(activity.secondOptionCheck.isChecked());
		// The dependent option is only available while one of the other options is on
		if (activity.thirdOptionCheck.isChecked() || activity.firstOptionCheck.isChecked() || activity.secondOptionCheck.isChecked()) {
			activity.dependentOptionCheck.setEnabled(true);
		} else {
			// When every option is off, the dependent setting is saved as off and unchecked before
			// being disabled, so it cannot stay on in a hidden state.
			activity.preferences.setDependentOptionEnabled(false);
			activity.dependentOptionCheck.setChecked(false);
			activity.dependentOptionCheck.setEnabled(false);
		}
		// Runs for every check change, including the case where the dependent box was just
		// cleared.
		activity.onSettingsChanged(false);
	}
}
