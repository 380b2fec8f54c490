package com.bridabex.whiteglove.bl.tasks;

import android.content.DialogInterface;

/**
 * The task argument is unused; cancelling the dialog triggers AddDistrictManagerCancelListener.
 */
class AssignCancelButtonListener implements DialogInterface.OnClickListener {    
	AssignCancelButtonListener(AddDistrictManagerTask task){
    }
	
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
