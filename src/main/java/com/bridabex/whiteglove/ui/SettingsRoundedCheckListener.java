/*
 * Stores the calendar-sync-to-device setting on every toggle. Checking it loads the calendars;
 * unchecking clears the stored sync target and blanks the calendar label.
 */
package com.bridabex.whiteglove.ui;

import android.widget.CompoundButton;

class SettingsRoundedCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsActivity haHeader;

    SettingsRoundedCheckListener(SettingsActivity haHeader) {
        this.haHeader = haHeader;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        haHeader.settings.setCalendarSyncToDeviceEnabled(isChecked);

        if (isChecked)
            haHeader.loadCalendars();
        else {
            haHeader.settings.setCalendarSyncTo(null);
            this.haHeader.calendarLabel.setText("");
        }
    }
}
