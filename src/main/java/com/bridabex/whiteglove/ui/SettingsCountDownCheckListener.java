/*
 * Check listener for the tertiary timer box, the count-down setting: it saves that box, sets the
 * summary box's enabled state from all three boxes, and has the activity recheck the header's
 * timer mode without feedback.
 */
package com.bridabex.whiteglove.ui;

import android.widget.CompoundButton;

class SettingsCountDownCheckListener implements CompoundButton.OnCheckedChangeListener {
	final SettingsActivity activity;

	SettingsCountDownCheckListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
		// Saves the third option; the other boxes are read only for the dependent rule.
		activity.settings.setTimeSheetCountDownDayEnabled(activity.tertiaryCheckBox.isChecked());
		// The dependent option is only available while one of the other options is on
		if (activity.tertiaryCheckBox.isChecked() || activity.primaryCheckBox.isChecked() || activity.secondaryCheckBox.isChecked()) {
			// Enabling leaves the summary box unchecked and its stored setting as it was.
			activity.dependentCheckBox.setEnabled(true);
		} else {
			// When every option is off, the dependent setting is saved as off and unchecked before
			// being disabled, so it cannot stay on in a hidden state.
			activity.settings.setTimeSheetTimerSummaryEnabled(false);
			// If the box was checked, this fires SettingsTimerSummaryCheckListener, which stores
			// the same false again.
			activity.dependentCheckBox.setChecked(false);
			activity.dependentCheckBox.setEnabled(false);
		}
		// Runs for every check change, including the case where the dependent box was just
		// cleared.
		activity.applySettings(false);
	}
}
