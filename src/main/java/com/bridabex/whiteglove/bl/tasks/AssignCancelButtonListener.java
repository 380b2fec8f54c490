package com.bridabex.whiteglove.bl.tasks;

import android.content.DialogInterface;

/**
 * The task argument is unused; cancelling the dialog triggers AssignCancelListener2.
 */
class AssignCancelButtonListener implements DialogInterface.OnClickListener {    
	AssignCancelButtonListener(AssignDistrictManagerTask2 task){
    }
	
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
