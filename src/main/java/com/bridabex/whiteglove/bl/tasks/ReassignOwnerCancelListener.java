/*
 * Forwards a cancel of the task's progress dialog, by back press or from code, to
 * ReassignOwnerTask through AsyncTask.cancel, after which onCancelled runs instead of
 * onPostExecute.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.content.DialogInterface;

/**
 * Stops the owner reassignment task when its progress dialog is cancelled.
 */
class ReassignOwnerCancelListener implements DialogInterface.OnCancelListener
{
	final ReassignOwnerTask task;

	ReassignOwnerCancelListener(ReassignOwnerTask _task)
	{
		this.task = _task;
	}
	@Override
    public void onCancel(DialogInterface dialog)
    {
        // false asks for cancellation without interrupting the thread.
        task.cancel(false);
    }
}
