/*
 * Handles a pick from the calendar sort dialog. The chosen adapter item is saved as the calendar
 * sort preference and shown on the sort-by button, and then the fragment's list view is set up
 * again.
 */
package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import com.bridabex.whiteglove.logic.WhiteGlovePreferences;

import kotlin.jvm.internal.Intrinsics;

final class PreferenceChoiceClickListener implements DialogInterface.OnClickListener {
    final CalendarFragment owner;

    final ArrayAdapter adapter;

    PreferenceChoiceClickListener(CalendarFragment owner, ArrayAdapter adapter) {
        this.owner = owner;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        WhiteGlovePreferences preferences = WhiteGlovePreferences.getInstance(this.owner.getActivity());
        // Kotlin's null check throws here if getInstance returned null, before anything is
        // written.
        Intrinsics.checkExpressionValueIsNotNull(preferences, "Preferences.getInstance(activity)");
        preferences.setCalendarSort((String) this.adapter.getItem(which));
        this.owner.getSortByButton().setText((CharSequence) this.adapter.getItem(which));
        this.owner.setupListView();
    }
}
