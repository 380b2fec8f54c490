/*
 * Dialog button handler that, whichever button is pressed, swaps the fragment's read-only owner
 * email field for the editable one and hides the refresh control.
 */
package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;
import android.view.View;

class InspectionsShowEditDialogListener implements DialogInterface.OnClickListener {
    final InspectionsFragment fragment;

    InspectionsShowEditDialogListener(InspectionsFragment host) {
        this.fragment = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.storeOwnerEmailEditText.setVisibility(View.VISIBLE);
        fragment.storeOwnerEmailReadOnlyEditText.setVisibility(View.GONE);
        fragment.refresh.setVisibility(View.GONE);

        fragment.storeOwnerEmailEditText.requestFocus();
        // Putting the cursor after the last character lets the user keep typing at the end.
        fragment.storeOwnerEmailEditText.setSelection(fragment.storeOwnerEmailEditText.getText().toString().length());
    }
}
