/*
 * Dialog button handler that, whichever button is pressed, asks the host fragment to request the
 * stored permission type for the stored callback.
 */
package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;

import com.bridabex.whiteglove.bl.calendar.PermissionType;

final class SelectionDialogListener implements DialogInterface.OnClickListener {
    SelectionDialogListener(
        PermissionType model,
        PermissionRequestFragment.PermissionCallback selection,
        PermissionRequestFragment dialogHost,
        int[] itemIds,
        String[] itemNames,
        int index)
    {
        // The item id and name arrays and the index are accepted but not kept.
        this.model = model;
        this.selection = selection;
        this.dialogHost = dialogHost;
    }

    @Override
    public final void onClick(DialogInterface dialog, int woj)
    {
        dialogHost.requestPermission(model, selection);
    }

    final PermissionType model;

    final PermissionRequestFragment.PermissionCallback selection;

    final PermissionRequestFragment dialogHost;
}
