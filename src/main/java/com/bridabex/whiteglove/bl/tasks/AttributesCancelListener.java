/*
 * Cancels the GetRestaurantAttributesTask when its progress dialog is cancelled. It passes false,
 * so a running background thread is not interrupted.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.content.DialogInterface;

class AttributesCancelListener implements DialogInterface.OnCancelListener
{
	final GetRestaurantAttributesTask task;

	AttributesCancelListener(GetRestaurantAttributesTask _task)
	{
		this.task = _task;
	}
	@Override
    public void onCancel(DialogInterface dialog)
    {
        task.cancel(false);
    }
}
