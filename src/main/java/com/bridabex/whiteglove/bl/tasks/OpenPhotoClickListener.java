/*
 * Opens PhotoFlipperActivity with a "start" extra for the tapped photo, then closes the options
 * dialog. When the user has field access the start is photoIndex minus one, e.g. 3 becomes 2.
 * Without field access it is photoIndex unchanged.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.bridabex.whiteglove.ui.PhotoFlipperActivity;

class OpenPhotoClickListener implements View.OnClickListener {
	final PhotoLongClickListener photoDialog; 
	final int photoIndex; 
	final Dialog dialog;
	
	OpenPhotoClickListener(PhotoLongClickListener photoLongClickListener,
			int photoIndex, Dialog dialog) {
		this.photoDialog = photoLongClickListener; 
		this.photoIndex = photoIndex; 
		this.dialog = dialog;
	}

	public void onClick(View v) {
		// Display the photo in a new activity.
		Intent photoPager = new Intent(photoDialog.activity, PhotoFlipperActivity.class);
		if (photoDialog.userState.hasFieldAccess()) {
			photoPager.putExtra("start", photoIndex - 1);
		} else {
			photoPager.putExtra("start", photoIndex); 
		}
		photoDialog.activity.startActivity(photoPager);
		dialog.dismiss();
	}
}
