/*
 * When an event type is chosen, copies the text of the type spinner's selected item into the
 * activity and then refreshes the activity's title hint.
 */
package com.bridabex.whiteglove.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

public final class CalendarTypeSelectListener implements AdapterView.OnItemSelectedListener {
    final CalendarCustomEventActivity activity;

    CalendarTypeSelectListener(CalendarCustomEventActivity customEvent) {
        this.activity = customEvent;
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
        // The value comes from the activity's spinner, not from the callback's arguments. If the
        // spinner is null or has no selection, the event type is set to the empty string.
        String str = "";
        Spinner spinner = this.activity.getTypeSpinner();
        Object selectedItem = spinner != null ? spinner.getSelectedItem() : null;
        if (selectedItem != null) {
            String obj = selectedItem.toString();
            if (obj != null) {
                str = obj;
            }
        }
        this.activity.setEventType(str);
        // This runs after setEventType, so the hint is built from the new type.
        this.activity.updateTitleHint();
    }

    /**
     * When the selection is cleared, the stored type is left unchanged.
     */
    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
