/*
 * When the dialog is cancelled, sets breakChecked to false on the fragment's hosting activity.
 * That activity must be a MainActivity, or the cast fails.
 */
package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;

class MainDialogCancelListener implements DialogInterface.OnCancelListener
{
	final TimeSheetsFragment fragment;

	MainDialogCancelListener(TimeSheetsFragment fr)
    {
		fragment = fr;
	}

    @Override
    public void onCancel(DialogInterface dialoginterface)
    {
		MainActivity mainActivity = (MainActivity)fragment.getActivity();
		mainActivity.breakChecked = false;
	}

}
