/*
 * Cancels the dialog when its button is pressed, which fires the dialog's cancel listener.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.content.DialogInterface;

class ReportButtonListener implements DialogInterface.OnClickListener {

    ReportButtonListener(ReportTask task){

    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }

}
