/*
 * Cancels the CustomerCommentsTask when its dialog is cancelled. It passes false, so a running
 * background thread is not interrupted.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.content.DialogInterface;

class ConfirmCancelListener implements DialogInterface.OnCancelListener
{
	final CustomerCommentsTask task;

	ConfirmCancelListener(CustomerCommentsTask _task)
	{
		this.task = _task;
	}
	@Override
    public void onCancel(DialogInterface dialog)
    {
        task.cancel(false);
    }
}
