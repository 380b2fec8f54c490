/*
 * Cancels the dialog when Cancel is pressed, so its cancel listener runs and cancels the task.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.content.DialogInterface;

class WhosWorkingButtonListener implements DialogInterface.OnClickListener {

    WhosWorkingButtonListener(WhosWorkingTask task){

    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }

}
