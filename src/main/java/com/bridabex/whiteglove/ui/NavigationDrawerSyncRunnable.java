/*
 * Runnable that syncs the drawer toggle's indicator with the drawer's current open or closed state
 * when run.
 */
package com.bridabex.whiteglove.ui;

class NavigationDrawerSyncRunnable implements Runnable {
    final NavigationDrawerFragment fragment;

    NavigationDrawerSyncRunnable(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        this.fragment.drawerToggle.syncState();
    }
}
