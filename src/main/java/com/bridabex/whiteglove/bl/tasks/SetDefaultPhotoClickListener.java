/*
 * Closes the photo options dialog and asks for confirmation before making the photo the restaurant
 * default. The confirmation cannot be dismissed by back press. "Yes" goes to
 * PhotoDefaultClickListener and "No" to PhotoDialogCancelListener, and both receive this listener
 * so they can read its photoDialog, dialog and photoIndex.
 */
package com.bridabex.whiteglove.bl.tasks;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

class SetDefaultPhotoClickListener implements View.OnClickListener {
	final PhotoLongClickListener photoDialog; 
	final Dialog dialog; 
	final int photoIndex;

	SetDefaultPhotoClickListener(PhotoLongClickListener photoLongClickListener,
			Dialog dialog, int photoIndex) {
		this.photoDialog = photoLongClickListener; 
		this.dialog = dialog; 
		this.photoIndex = photoIndex;
	}

	public void onClick(View arg0) {
		dialog.dismiss();
		
		// Confirm changing the default photo.
		AlertDialog.Builder builder = new AlertDialog.Builder(photoDialog.activity);
		builder.setMessage("Are you sure you want to set this photo as the default restaurant photo?")
		       .setCancelable(false)
		       .setTitle("Set default")
		       .setPositiveButton("Yes", new PhotoDefaultClickListener(this))
		       .setNegativeButton("No", new PhotoDialogCancelListener(this));
		builder.create();					
		builder.show();						
	}
}
