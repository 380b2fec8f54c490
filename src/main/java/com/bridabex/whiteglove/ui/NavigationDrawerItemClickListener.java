/*
 * Navigation drawer item handler that either just closes the drawer or passes the position and the
 * primary account to the fragment.
 */
package com.bridabex.whiteglove.ui;

import android.view.View;
import android.widget.AdapterView;

class NavigationDrawerItemClickListener implements AdapterView.OnItemClickListener {
    final NavigationDrawerFragment fragment;

    NavigationDrawerItemClickListener(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Positions 0 and 6 only close the drawer. Every other position goes to onItemSelected.
        if (position == 0 || position == 6) {
            this.fragment.drawerLayout.closeDrawer(this.fragment.fragmentContainerView);
        } else {
            // The host activity must be a WhiteGloveActivity, because the cast fails for any other
            // host.
            this.fragment.onItemSelected(position, ((WhiteGloveActivity) this.fragment.getActivity()).syncManager.getPrimaryAccount());
        }
    }
}
