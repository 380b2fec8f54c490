/*
 * Applies a pick from a signer list dialog: items holds SignatureManager entries in dialog order,
 * and `which` indexes it. Picking the entry whose signatureId is -666 opens manual signature entry
 * instead. Any other entry's first name, last name and store number are copied into the fragment's
 * currentSignature, and its text labels the btnSigner button.
 */
package com.bridabex.whiteglove.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.logic.SignatureManager;

import java.util.ArrayList;

class SignerChoiceDialogListener implements DialogInterface.OnClickListener {
    final ArrayList items;
    final Context context;
    final InspectionsFragment haHeader;

    SignerChoiceDialogListener(InspectionsFragment fragment, ArrayList arrayList, Context context) {
        this.haHeader = fragment;
        this.items = arrayList;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (((SignatureManager) this.items.get(which)).signatureId == -666) {
            Intent i = new Intent(context, EvalSignatureManualEntryActivity.class);

            // The manual-entry result comes back to the fragment's onActivityResult under request
            // code 6.
            haHeader.startActivityForResult(i, 6);
        } else {
            // Fields are copied into the existing currentSignature object, so it must be non-null;
            // its other fields keep their values.
            this.haHeader.currentSignature.firstName = ((SignatureManager) this.items.get(which)).firstName;
            this.haHeader.currentSignature.lastName = ((SignatureManager) this.items.get(which)).lastName;
            this.haHeader.currentSignature.storeNumber = ((SignatureManager) this.items.get(which)).storeNumber;

            ((Button) this.haHeader.rootView.findViewById(R.id.btnSigner)).setText(((SignatureManager) this.items.get(which)).toString());
        }
    }
}
