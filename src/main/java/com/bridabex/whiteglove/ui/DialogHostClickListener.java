/*
 * Forwards every click to the held TimeSheetsFragment's onRefreshClick, passing the clicked view
 * along unchanged.
 */
package com.bridabex.whiteglove.ui;

import android.view.View;

class DialogHostClickListener implements android.view.View.OnClickListener
{
	final TimeSheetsFragment fragment;

	DialogHostClickListener(TimeSheetsFragment fr)
    {
		fragment = fr;
	}

    @Override
    public void onClick(View view)
    {
		fragment.onRefreshClick(view);
	}

}
