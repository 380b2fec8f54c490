/*
 * Dialog button handler that drops one pending permission callback from its host fragment, then
 * calls recreateInspections on the inspections fragment.
 */
package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;

import com.bridabex.whiteglove.bl.calendar.PermissionType;

final class RemoveItemDialogListener implements DialogInterface.OnClickListener {
    RemoveItemDialogListener(
        PermissionType model,
        PermissionRequestFragment.PermissionCallback selection,
        PermissionRequestFragment dialogHost,
        int[] itemIds,
        String[] itemNames,
        int index)
    {
        // Of the constructor arguments, only the callback, host and index are kept.
        this.selection = selection;
        this.dialogHost = dialogHost;
        this.index = index;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // Boxing selects remove(Object), so index is matched as a key or element rather than used
        // as a list position.
        PermissionRequestFragment.getPendingCallbacks(dialogHost).remove(Integer.valueOf(index));

        ((InspectionsFragmentCallback) selection).fragment.recreateInspections();
    }

    final PermissionRequestFragment.PermissionCallback selection;

    final PermissionRequestFragment dialogHost;
    final int index;
}
