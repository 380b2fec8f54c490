/*
 * Dialog button handler whose click does nothing. The login activity argument is ignored.
 */
package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;

class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    NoOpDialogClickListener(LoginActivity loginActivity) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
    }
}
