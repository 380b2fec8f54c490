/*
 * Picasso callback that stores the given string as the fragment's lastPicUrl only on a successful
 * load. A failed load leaves the previous value in place.
 */
package com.bridabex.whiteglove.ui;

import com.squareup.picasso.Callback;

class NavigationDrawerTitleCallback implements Callback {
    final NavigationDrawerFragment fragment;
    final String title;

    NavigationDrawerTitleCallback(NavigationDrawerFragment fragment, String title) {
        this.fragment = fragment;
        this.title = title;
    }

    @Override
    public void onSuccess() {
        this.fragment.lastPicUrl = this.title;
    }

    @Override
    public void onError() {

    }
}
