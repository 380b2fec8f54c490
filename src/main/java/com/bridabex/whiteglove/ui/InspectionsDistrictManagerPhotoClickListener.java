/*
 * Lets the district manager's photo on the profile edit form open the take-or-choose dialog. The
 * resulting picture is queued for upload under the district manager role.
 */
package com.bridabex.whiteglove.ui;

import android.view.View;

/**
 * Forwards a click to the fragment's district manager photo picker.
 */
class InspectionsDistrictManagerPhotoClickListener implements View.OnClickListener {
    final InspectionsFragment fragment;

    InspectionsDistrictManagerPhotoClickListener(InspectionsFragment inspectionsFragment) {
        this.fragment = inspectionsFragment;
    }

    @Override
    public void onClick(View view){
        fragment.pickDistrictManagerPhoto(view);
    }
}
