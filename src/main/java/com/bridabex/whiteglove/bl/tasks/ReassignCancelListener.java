/*
 * Cancels the AssignDistrictManagerTask when its progress dialog is cancelled. It passes false, so
 * a running background thread is not interrupted.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.content.DialogInterface;

class ReassignCancelListener implements DialogInterface.OnCancelListener
{
	final AssignDistrictManagerTask task;

	ReassignCancelListener(AssignDistrictManagerTask _task)
	{
		this.task = _task;
	}
	@Override
    public void onCancel(DialogInterface dialog)
    {
        task.cancel(false);
    }
}
