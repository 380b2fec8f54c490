/*
 * Check listener for the secondary box, stored as the day timer setting; it follows the same steps
 * as the count-down listener: save the box, enable or clear and disable the summary box, then call
 * applySettings.
 */
package com.bridabex.whiteglove.ui;

import android.widget.CompoundButton;

/**
 * Saves the secondary option and keeps the dependent checkbox usable only while at least one of
 * the three options is checked.
 */
class SettingsSecondaryCheckListener implements android.widget.CompoundButton.OnCheckedChangeListener
{
	final SettingsActivity activity;

    SettingsSecondaryCheckListener(SettingsActivity settingsActivity)
    {
		activity = settingsActivity;
	}

    @Override
    public void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
    {
		// Reads the activity's box rather than the flag argument; both give the same state while
		// this listener is attached to secondaryCheckBox.
		activity.settings.setTimeSheetTimerDayEnabled(Boolean.valueOf(activity.secondaryCheckBox.isChecked()));
        if (activity.primaryCheckBox.isChecked() || activity.secondaryCheckBox.isChecked() || activity.tertiaryCheckBox.isChecked())
        {
			activity.dependentCheckBox.setEnabled(true);
        } else
        {
			activity.settings.setTimeSheetTimerSummaryEnabled(Boolean.valueOf(false));
			// Unchecking fires the summary listener only if the box was checked, and it stores
			// false once more.
			activity.dependentCheckBox.setChecked(false);
			activity.dependentCheckBox.setEnabled(false);
		}
		activity.applySettings(Boolean.valueOf(false));
	}

}
