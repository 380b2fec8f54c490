/*
 * Click listener that keeps the InspectionsFragment given at construction and forwards each
 * clicked view unchanged to handleViewClick; it holds no other state.
 */
package com.bridabex.whiteglove.ui;

import android.view.View;

/**
 * Passes every view click to the fragment's handleViewClick.
 */
class InspectionsRefreshOrKpiClickListener implements android.view.View.OnClickListener
{
    final InspectionsFragment fragment;
    InspectionsRefreshOrKpiClickListener(InspectionsFragment f)
    {
        fragment = f;
    }

    @Override
    public void onClick(View view)
    {
        fragment.handleViewClick(view);
    }

}
