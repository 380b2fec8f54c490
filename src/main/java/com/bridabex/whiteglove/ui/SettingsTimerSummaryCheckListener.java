/*
 * Check listener for the summary box that only stores the box's state; enabling or disabling the
 * box is left to the three timer listeners.
 */
package com.bridabex.whiteglove.ui;

import android.widget.CompoundButton;

import com.bridabex.whiteglove.logic.WhiteGlovePreferences;

class SettingsTimerSummaryCheckListener implements CompoundButton.OnCheckedChangeListener {

    final SettingsActivity activity;

    SettingsTimerSummaryCheckListener(SettingsActivity settingsActivity) {
        activity = settingsActivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // The activity's settings object, the same one the timer listeners write to.
        WhiteGlovePreferences preferences = activity.settings;
        // Reads the activity's checkBox, not the isChecked argument, so it assumes the button that
        // fired is that checkbox.
        boolean checked = activity.dependentCheckBox.isChecked();
        preferences.setTimeSheetTimerSummaryEnabled(Boolean.valueOf(checked));
    }
}
