/*
 * Permission callback that only holds a reference to InspectionsFragment and declares no methods
 * of its own.
 */
package com.bridabex.whiteglove.ui;

class InspectionsFragmentCallback implements PermissionRequestFragment.PermissionCallback {
    final InspectionsFragment fragment;

    InspectionsFragmentCallback(final InspectionsFragment fragment) {
        this.fragment = fragment;
    }
}
