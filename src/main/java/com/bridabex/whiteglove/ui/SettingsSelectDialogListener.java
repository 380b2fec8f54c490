/*
 * Hands the name at index `which` to the activity's onNameSelected; the list must hold Strings in
 * dialog order, or the cast fails.
 */
package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;

import java.util.List;

class SettingsSelectDialogListener implements DialogInterface.OnClickListener {
    final SettingsActivity haHeader;
    final List names;

    SettingsSelectDialogListener(SettingsActivity activity, List list) {
        this.haHeader = activity;
        this.names = list;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.haHeader.onNameSelected((String) this.names.get(which));
    }
}
