/*
 * Sends each click on its view to the held InspectionsFragment's showStoreTab, with the clicked
 * view.
 */
package com.bridabex.whiteglove.ui;

import android.view.View;

class InspectionsButtonClickListener implements android.view.View.OnClickListener
{
	final InspectionsFragment fragment;
    InspectionsButtonClickListener(InspectionsFragment fragmentRef)
    {
        fragment = fragmentRef;
    }

    @Override
    public void onClick(View view)
    {
        fragment.showStoreTab(view);
    }
}
