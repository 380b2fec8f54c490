/*
 * Drawer toggle tied to a navigation drawer fragment. It relies on ActionBarDrawerToggle to update
 * the indicator and to use the two string resource ids as the content descriptions for open and
 * closed.
 */
package com.bridabex.whiteglove.ui;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

class NavigationDrawerToggle extends ActionBarDrawerToggle {
    final NavigationDrawerFragment fragment;

    NavigationDrawerToggle(NavigationDrawerFragment fragment, Activity activity, DrawerLayout drawerLayout, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.fragment = fragment;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // Without this super call, the toggle's indicator and description would not follow the
        // opened drawer.
        super.onDrawerOpened(drawerView);
        if (!this.fragment.isAdded()) {
        }
    }
}
