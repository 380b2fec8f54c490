/*
 * On any dialog button, deletes the fragment's tmpSignatureFile; the result of delete is ignored.
 */
package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;

class InspectionsDeleteListener implements DialogInterface.OnClickListener {
    final InspectionsFragment haHeader;

    InspectionsDeleteListener(InspectionsFragment haHeader) {
        this.haHeader = haHeader;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.haHeader.tmpSignatureFile.delete();
    }
}
