/*
 * Makes the Cancel button cancel the dialog, so the dialog's cancel listener stops the task.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.content.DialogInterface;

class CoordsCancelButtonListener implements DialogInterface.OnClickListener {    
	CoordsCancelButtonListener(CoordinatesUpdateTask task){
    }
	
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
